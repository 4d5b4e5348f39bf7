package com.brivolix.unityUtils;

/**
 * A missile launcher of a wave: after startTime it fires its group loopCount times.
 */
public class GlobalMissileBean {
    private float startTime;
    private int loopCount;
    private MissileGroup missileGroup;

    public float getStartTime() {
        return startTime;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public MissileGroup getMissileGroup() {
        return missileGroup;
    }
}
