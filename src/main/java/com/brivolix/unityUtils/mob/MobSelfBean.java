package com.brivolix.unityUtils.mob;

/**
 * How a mob attacks with its body. type 1 dives at the player every cd, type 2 only when hit.
 */
public class MobSelfBean {
    private int type;
    private float speedMult;
    private float cdTimeBegin;
    private float cdTimeEnd;

    public int getType() {
        return type;
    }

    public float getSpeedMult() {
        return speedMult;
    }

    public float getCdTimeBegin() {
        return cdTimeBegin;
    }

    public float getCdTimeEnd() {
        return cdTimeEnd;
    }
}
