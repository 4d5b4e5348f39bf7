package com.brivolix.animations;

import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * Flames on a burning mob: "kaishi" once, then "chixu" in a loop while the mob burns; end() plays
 * "xiaoshi" where the mob is and removes the flames.
 */
public class MobFireAnimation extends BasePoolAnimation {

    public MobFireAnimation() {
        super(skeletonData("xiaoguaihuo"));
    }

    public void setBaseObject(BaseCollision baseObject) {
        target = baseObject;
        ZGame.instance.addToAnimation(baseObject, this, "kaishi", false, Align.center, 0, 0);
        addAnimation(0, "chixu", true, 0);
    }

    public void end() {
        target = null;
        playThenRemove("xiaoshi");
    }
}
