package com.brivolix.animations;

/**
 * Aim sight a gun can show behind the plane before it fires; it plays "animation" once and goes
 * back to the pool.
 */
public class PlaneAimAnimation extends BasePoolAnimation {

    public PlaneAimAnimation() {
        super(skeletonData("miaozhun"));
    }
}
