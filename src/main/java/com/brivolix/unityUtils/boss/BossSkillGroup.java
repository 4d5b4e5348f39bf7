package com.brivolix.unityUtils.boss;

/**
 * One entry of a time axis: at startTime (and every loopTime after, if above 0) the boss plays
 * animation atk_<animationID> and casts its skills.
 */
public class BossSkillGroup {
    private float startTime;
    private float loopTime;
    private int animationID;
    private float recoilMult;
    private float skillPositionX;
    private float skillPositionY;
    private BossSkill[] skills;

    public float getStartTime() {
        return startTime;
    }

    public float getLoopTime() {
        return loopTime;
    }

    public int getAnimationID() {
        return animationID;
    }

    public float getRecoilMult() {
        return recoilMult;
    }

    public float getSkillPositionX() {
        return skillPositionX;
    }

    public float getSkillPositionY() {
        return skillPositionY;
    }

    public BossSkill[] getSkills() {
        return skills;
    }
}
