package com.brivolix.animations;

import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * Sparks on a mob held still by lightning. By default "chixu" loops until end(); with
 * setBaseLoop(false) it plays once and removes itself.
 */
public class MobLightningAnimation extends BasePoolAnimation {
    private boolean baseLoop = true;

    public MobLightningAnimation() {
        super(skeletonData("xiaoguaidian"));
    }

    /**
     * Call before setBaseObject.
     */
    public void setBaseLoop(boolean baseLoop) {
        this.baseLoop = baseLoop;
    }

    public void setBaseObject(BaseCollision baseObject) {
        target = baseObject;
        ZGame.instance.addToAnimation(baseObject, this, "chixu", baseLoop, Align.center, 0, 0);
        if (!baseLoop) {
            playThenRemove("chixu");
        }
    }

    public void end() {
        remove();
    }

    @Override
    public void reset() {
        super.reset();
        baseLoop = true;
    }
}
