package com.brivolix.unityUtils.mob;

import com.brivolix.unityUtils.ExtraDropBean;
import com.brivolix.unityUtils.boss.BossSkillGroup;

/**
 * One mob of a wave: its look and hit points, how it appears, and what it shoots, attacks and drops.
 */
public class MobBean {
    private int skin;
    private float hp;
    private float delay;                    // seconds after the wave starts before it appears
    private float[] position;               // appear path, x,y pairs
    private float speed;
    private int cycleType;                  // appear mode of the path
    private float[] positionDelays;         // wait at each path point
    private float[] positionSpeedModifies;  // speed factor from each path point
    private float[] positionAccels;         // acceleration from each path point
    private boolean appearDead;             // dies when its appear path ends
    private boolean appearInvincible;       // shielded while appearing
    private boolean interchange;            // swaps places with other mobs
    private boolean pauseBulletWhileAttacking;
    private float deadBoomDamage;
    private int[] deadBullet;               // dead shoot styles, one picked at random (empty: none)
    private MobSelfBean mobSelfBean;
    private MobBulletBean mobBulletBean;
    private MobDropBean mobDropBean;
    private ExtraDropBean extraDropBean;
    private BossSkillGroup[] bossTimeAxis;  // boss skills the mob also casts, or null

    public int getSkin() {
        return skin;
    }

    public float getHp() {
        return hp;
    }

    public float getDelay() {
        return delay;
    }

    public float[] getPosition() {
        return position;
    }

    public float getSpeed() {
        return speed;
    }

    public int getCycleType() {
        return cycleType;
    }

    public float[] getPositionDelays() {
        return positionDelays;
    }

    public float[] getPositionSpeedModifies() {
        return positionSpeedModifies;
    }

    public float[] getPositionAccels() {
        return positionAccels;
    }

    public boolean isAppearDead() {
        return appearDead;
    }

    public boolean isAppearInvincible() {
        return appearInvincible;
    }

    public boolean isInterchange() {
        return interchange;
    }

    public boolean isPauseBulletWhileAttacking() {
        return pauseBulletWhileAttacking;
    }

    public float getDeadBoomDamage() {
        return deadBoomDamage;
    }

    public int[] getDeadBullet() {
        return deadBullet;
    }

    public MobSelfBean getMobSelfBean() {
        return mobSelfBean;
    }

    public MobBulletBean getMobBulletBean() {
        return mobBulletBean;
    }

    public MobDropBean getMobDropBean() {
        return mobDropBean;
    }

    public ExtraDropBean getExtraDropBean() {
        return extraDropBean;
    }

    public BossSkillGroup[] getBossTimeAxis() {
        return bossTimeAxis;
    }
}
