package com.brivolix.unityUtils.boss;

/**
 * A boss or a large enemy of a wave. Only beans with boss set hold the wave until they die.
 */
public class BossBean {
    private int skinId;                 // animation boss_<skinId + 1>
    private float hp;
    private boolean boss;
    private int[] position;             // path, x,y pairs
    private int moveType;               // 0 once, 1 loop, 2 back and forth, 3 random points
    private float speed;
    private float[] phaseHps;           // hp ratios at which the next phase begins, highest first
    private int[][] phasePositions;     // path of each phase after the first, or null to keep
    private BossPartBean[] parts;
    private BossSkillGroup[] timeAxis;
    private BossDropBean[] dropBeans;

    public int getSkinId() {
        return skinId;
    }

    public float getHp() {
        return hp;
    }

    public boolean isBoss() {
        return boss;
    }

    public int[] getPosition() {
        return position;
    }

    public int getMoveType() {
        return moveType;
    }

    public float getSpeed() {
        return speed;
    }

    public float[] getPhaseHps() {
        return phaseHps;
    }

    public int[][] getPhasePositions() {
        return phasePositions;
    }

    public BossPartBean[] getParts() {
        return parts;
    }

    public BossSkillGroup[] getTimeAxis() {
        return timeAxis;
    }

    public BossDropBean[] getDropBeans() {
        return dropBeans;
    }
}
