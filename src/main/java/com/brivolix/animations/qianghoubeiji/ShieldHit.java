package com.brivolix.animations.qianghoubeiji;

/**
 * Hit spark on a mob shield. It keeps its own skin and rotation.
 */
public class ShieldHit extends MobHit {

    public ShieldHit() {
        setSkin("hudun");
    }
}
