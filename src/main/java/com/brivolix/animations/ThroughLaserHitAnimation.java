package com.brivolix.animations;

/**
 * Hit flash where a through laser passes a mob. The laser sets skin, scale and position and plays
 * "animation" once; it then frees itself.
 */
public class ThroughLaserHitAnimation extends BasePoolAnimation {

    public ThroughLaserHitAnimation() {
        super(skeletonData("laser_hit"));
        freeOnComplete = true;
    }
}
