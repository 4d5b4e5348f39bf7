package com.brivolix.unityUtils.boss;

/**
 * A prop a boss drops again and again, every cd between begin and end, with the chance percent.
 */
public class BossDropBean {
    private int type;
    private float percent;
    private float cdTimeBegin;
    private float cdTimeEnd;

    public int getType() {
        return type;
    }

    public float getPercent() {
        return percent;
    }

    public float getCdTimeBegin() {
        return cdTimeBegin;
    }

    public float getCdTimeEnd() {
        return cdTimeEnd;
    }
}
