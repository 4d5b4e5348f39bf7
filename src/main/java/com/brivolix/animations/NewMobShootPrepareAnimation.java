package com.brivolix.animations;

/**
 * The newer charge effect before a mob shoots.
 */
public class NewMobShootPrepareAnimation extends MobShootPrepareAnimation {

    public NewMobShootPrepareAnimation() {
        super(skeletonData("xgxl_new"));
    }
}
