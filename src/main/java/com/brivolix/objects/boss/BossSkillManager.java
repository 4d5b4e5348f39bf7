package com.brivolix.objects.boss;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.brivolix.objects.EnemyBullet.EnemyBullet;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.unityUtils.boss.BossSkill;
import com.brivolix.unityUtils.boss.BossSkillGroup;

/**
 * Casts a time axis of skill groups for a boss (or a mob with boss skills). A group starts at its
 * start time and again every loop time when that is above 0: the boss plays atk_N (or runs the
 * special skill that animation names), moves to the group's skill position when one is given, and
 * every skill of the group fires through the manager's BossGun after its delay. It also turns the
 * launchers toward the shots the gun asks for.
 */
public class BossSkillManager {
    /** A skill that drives the boss itself for a while, e.g. a knife throw or a dash. */
    public interface SpecialSkill {
        void update(float delta);

        boolean isFinished();
    }

    private static final int THROW_KNIFE_ANIMATION = 5;
    private static final int DASH_ANIMATION = 6;
    private final BasePlane plane;
    private final BossSkillGroup[] groups;
    private final float[] nextStart;
    private final float[] lastStart;
    private final BossGun gun;
    private final Array<SpecialSkill> specialSkills = new Array<>();
    private final IntFloatMap launcherTurns = new IntFloatMap();
    private final IntFloatMap launcherTargets = new IntFloatMap();
    private final IntFloatMap launcherSpeeds = new IntFloatMap();
    private final StringBuilder runningInfo = new StringBuilder();
    private float time;
    private boolean disposed;

    public BossSkillManager(BasePlane plane, BossSkillGroup[] groups) {
        this.plane = plane;
        this.groups = groups == null ? new BossSkillGroup[0] : groups;
        nextStart = new float[this.groups.length];
        lastStart = new float[this.groups.length];
        for (int i = 0; i < this.groups.length; i++) {
            nextStart[i] = this.groups[i].getStartTime();
            lastStart[i] = -1;
        }
        gun = new BossGun(plane);
    }

    public void act(float delta) {
        if (disposed) {
            return;
        }
        time += delta;
        for (int i = 0; i < groups.length; i++) {
            if (time >= nextStart[i]) {
                lastStart[i] = nextStart[i];
                nextStart[i] = groups[i].getLoopTime() > 0 ? nextStart[i] + groups[i].getLoopTime() : Float.MAX_VALUE;
                startGroup(groups[i]);
            }
        }
        gun.act(delta);
        for (int i = specialSkills.size - 1; i >= 0; i--) {
            SpecialSkill skill = specialSkills.get(i);
            skill.update(delta);
            if (skill.isFinished()) {
                specialSkills.removeIndex(i);
            }
        }
        actLaunchers(delta);
    }

    private void startGroup(BossSkillGroup group) {
        if (plane instanceof AniBossPlane) {
            AniBossPlane boss = (AniBossPlane) plane;
            boss.setRecoilMult(group.getRecoilMult());
            int id = group.getAnimationID();
            if (id == THROW_KNIFE_ANIMATION && boss.getBossAnimation().checkAnimation("atk_5a")) {
                specialSkills.add(new Boss30SpecialSkillThrowKnife(boss, group));
            } else if (id == DASH_ANIMATION && boss.getBossAnimation().checkAnimation(Boss31SpecialSkillDash.MOVING_DOWN_ANI)) {
                specialSkills.add(new Boss31SpecialSkillDash(boss, group));
            } else {
                boss.playAttackAnimation(id);
                if (group.getSkillPositionX() >= 0 && group.getSkillPositionY() >= 0 && !boss.getBossMove().isMovePause()) {
                    boss.getBossMove().addSkillAction(new BossSkillAction(boss, group.getSkillPositionX(), group.getSkillPositionY(), getDuration(group)));
                }
            }
        }
        if (group.getSkills() != null) {
            for (BossSkill skill : group.getSkills()) {
                gun.bossShoot(new BossShoot(gun, plane, skill));
            }
        }
    }

    /** Seconds from the group's start until its last skill is done. */
    static float getDuration(BossSkillGroup group) {
        float duration = 0;
        if (group.getSkills() != null) {
            for (BossSkill skill : group.getSkills()) {
                float end = skill.getDelay() + Math.max(0, skill.getBulletNum() - 1) * skill.getInterval();
                if (skill.getType() == EnemyBullet.State.laser.ordinal()) {
                    end = skill.getDelay() + skill.getDuration() + BossLaser.prepareTime;
                }
                duration = Math.max(duration, end);
            }
        }
        return duration;
    }

    /**
     * Turns the launcher to the angle (relative to the boss, or absolute when unbound) over the
     * duration.
     */
    public void setLauncherAngle(int launcherId, boolean unbind, float angle, float duration) {
        float target = unbind ? angle - plane.getRotation() : angle;
        float current = launcherTurns.get(launcherId, 0);
        float difference = ((target - current) % 360 + 540) % 360 - 180;
        launcherTargets.put(launcherId, current + difference);
        launcherSpeeds.put(launcherId, Math.abs(difference) / Math.max(duration, 0.01f));
    }

    private void actLaunchers(float delta) {
        for (IntFloatMap.Entry entry : launcherTargets) {
            float current = launcherTurns.get(entry.key, 0);
            float step = launcherSpeeds.get(entry.key, 0) * delta;
            float difference = entry.value - current;
            launcherTurns.put(entry.key, Math.abs(difference) <= step ? entry.value : current + Math.signum(difference) * step);
        }
    }

    /** The launcher's turn from the boss's heading, in degrees. */
    public float getLauncherTurn(int launcherId) {
        return launcherTurns.get(launcherId, 0);
    }

    /** The groups started within their duration, one line each: animation id and start time. */
    public StringBuilder getRunningInfo() {
        runningInfo.setLength(0);
        for (int i = 0; i < groups.length; i++) {
            if (lastStart[i] >= 0 && time < lastStart[i] + getDuration(groups[i])) {
                runningInfo.append("atk_").append(groups[i].getAnimationID()).append(" @").append(lastStart[i]).append('\n');
            }
        }
        return runningInfo;
    }

    /** Stops every skill: pending shots, lasers and special skills. */
    public void dispose() {
        disposed = true;
        gun.distory();
        gun.actor.clearActions();
        specialSkills.clear();
    }
}
