package com.brivolix.unityUtils;

import com.brivolix.unityUtils.boss.BossBean;
import com.brivolix.unityUtils.mob.MobBean;

/**
 * One wave: its mobs, its bosses and the missiles and drops it brings.
 */
public class WaveBean {
    private MobBean[] mobBeans;
    private BossBean[] bossBeans;
    private float shakeTime;            // time the mobs shake once all have appeared
    private float[] shakeLocation;      // shake path, x,y pairs relative to each mob
    private float shakeSpeed;
    private GlobalMissileBean[] globalMissileBeans;
    private WaveDropBean[] waveDropBeans;

    public MobBean[] getMobBeans() {
        return mobBeans;
    }

    public BossBean[] getBossBeans() {
        return bossBeans;
    }

    public float getShakeTime() {
        return shakeTime;
    }

    public float[] getShakeLocation() {
        return shakeLocation;
    }

    public float getShakeSpeed() {
        return shakeSpeed;
    }

    public GlobalMissileBean[] getGlobalMissileBeans() {
        return globalMissileBeans;
    }

    public WaveDropBean[] getWaveDropBeans() {
        return waveDropBeans;
    }
}
