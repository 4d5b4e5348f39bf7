package com.brivolix.animations;

/**
 * Label that rises over the plane when it picks up a level-up ("up") or max ("max") prop. It
 * plays once and frees itself.
 */
public class PlaneObtainUpMaxAnimation extends BasePoolAnimation {

    public PlaneObtainUpMaxAnimation() {
        super(skeletonData("pmaxdj"));
        freeOnComplete = true;
    }

    public void start(boolean max) {
        setAnimation(0, max ? "max" : "up", false);
    }
}
