package com.brivolix.unityUtils.mob;

/**
 * What a mob shoots: EnemyGun style type at speedMult with info, every cd between begin and end.
 */
public class MobBulletBean {
    private int type;
    private float speedMult;
    private float info;
    private float cdTimeBegin;
    private float cdTimeEnd;

    public int getType() {
        return type;
    }

    public float getSpeedMult() {
        return speedMult;
    }

    public float getInfo() {
        return info;
    }

    public float getCdTimeBegin() {
        return cdTimeBegin;
    }

    public float getCdTimeEnd() {
        return cdTimeEnd;
    }
}
