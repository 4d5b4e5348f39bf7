package com.brivolix.unityUtils.mob;

/**
 * The strength prop a mob may drop: type picks the kind, percent (0 to 100) the chance.
 */
public class MobDropBean {
    private int type;
    private float percent;

    public int getType() {
        return type;
    }

    public float getPercent() {
        return percent;
    }
}
