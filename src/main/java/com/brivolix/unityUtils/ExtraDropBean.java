package com.brivolix.unityUtils;

/**
 * An item a mob drops on death: num of item propId with the chance percent (0 to 1).
 */
public class ExtraDropBean {
    private int propId;
    private int num;
    private float percent;

    public int getPropId() {
        return propId;
    }

    public int getNum() {
        return num;
    }

    public float getPercent() {
        return percent;
    }
}
