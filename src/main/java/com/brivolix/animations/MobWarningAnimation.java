package com.brivolix.animations;

import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * Red warning flash on a mob that will shoot when it dies. It loops until end().
 */
public class MobWarningAnimation extends BasePoolAnimation {

    public MobWarningAnimation() {
        super(skeletonData("xgyj"));
    }

    public void begin(BaseCollision mob) {
        target = mob;
        ZGame.instance.addToAnimation(mob, this, "animation", true, Align.center, 0, 0);
    }

    public void end() {
        remove();
    }
}
