package com.brivolix.animations;

import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * Shield of a mob. prepareBegin shows the charging shield ("zhunbei" looping), begin shows the
 * shield coming up ("kaishi", then "chixu" looping); end() plays "xiaoshi" and removes it.
 */
public class MobShieldAnimation extends BasePoolAnimation {

    public MobShieldAnimation() {
        super(skeletonData("xg_cdhd"));
    }

    public void prepareBegin(BaseCollision mob) {
        target = mob;
        ZGame.instance.addToAnimation(mob, this, "zhunbei", true, Align.center, 0, 0);
    }

    public void begin(BaseCollision mob) {
        target = mob;
        ZGame.instance.addToAnimation(mob, this, "kaishi", false, Align.center, 0, 0);
        addAnimation(0, "chixu", true, 0);
    }

    public void end() {
        // The end plays out where the mob was, even when the mob has just died.
        target = null;
        playThenRemove("xiaoshi");
    }
}
