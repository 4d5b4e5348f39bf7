package com.brivolix.animations.qianghoubeiji;

import com.brivolix.animations.BasePoolAnimation;

/**
 * Hit spark where a player bullet strikes. The bullet picks the skin and plays "animation" once;
 * the spark then frees itself.
 */
public class MobHit extends BasePoolAnimation {

    public MobHit() {
        super(skeletonData("beiji"));
        freeOnComplete = true;
    }
}
