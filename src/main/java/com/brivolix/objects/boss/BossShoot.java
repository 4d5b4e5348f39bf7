/*
 * Turns one boss skill into delayed actions on the shared BossGun: shoot() picks a bullet state
 * from the skill's type and queues the laser, area, mob or bullet calls through gun.delayAct.
 * showStartPoint then queues the launcher marker on the same gun after the same delay, with a
 * display time that matches the skill's firing span.
 */
package com.brivolix.objects.boss;

import com.brivolix.assets.Assets;
import com.brivolix.objects.EnemyBullet.EnemyBullet;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.unityUtils.boss.BossSkill;
import com.brivolix.utils.zlibgdx.ZInfoRunnable;

/**
 * One skill of a group, scheduled on the boss gun from the group's start: bullet skills fire
 * bulletNum shots interval apart, the n-th at startAngle + n * angleStep; a laser, an area blast or
 * a mob spawn happens once after the delay. A launcher without its own gun art shows the start
 * point marker while the skill fires.
 */
public class BossShoot {
    private static final String START_POINT = "animations/startpoint.json";
    private final BossGun gun;
    private final BasePlane plane;
    private final BossSkill skill;

    public BossShoot(BossGun gun, BasePlane plane, BossSkill skill) {
        this.gun = gun;
        this.plane = plane;
        this.skill = skill;
    }

    public void shoot() {
        EnemyBullet.State[] states = EnemyBullet.State.values();
        // A type outside the enum's ordinals becomes none, which falls to the default branch, so a
        // type of -1 still fires ordinary bullets.
        final EnemyBullet.State state = skill.getType() >= 0 && skill.getType() < states.length ? states[skill.getType()] : EnemyBullet.State.none;
        final int launcherId = skill.getLauncherId();
        float delay = skill.getDelay();
        switch (state) {
            case laser:
                gun.delayAct(() -> gun.shootLaser(skill.getSkinId(), skill.getStartAngle(), skill.getEndAngle(), skill.getDuration(), 0,
                        launcherId, skill.isSelfDestroy(), skill.getEndX(), skill.getEndY(), skill.getStepTime(), state,
                        skill.getTypeSpeed(), skill.getMaxSpeed(), skill.getReflectionType(), skill.isFollowBoneAngle()), delay);
                // The marker stays for the beam's duration plus BossLaser.prepareTime, the same
                // span BossSkillManager.getDuration gives a laser.
                showStartPoint(skill.getDuration() + BossLaser.prepareTime);
                break;
            case area:
                gun.delayAct(() -> gun.shootArea(skill), delay);
                break;
            case spawnMob:
                gun.delayAct(() -> gun.spawnMob(skill, launcherId), delay);
                break;
            default:
                for (int i = 0; i < skill.getBulletNum(); i++) {
                    // Shot i is aimed at startAngle + i * angleStep and fires at delay + i *
                    // interval, so startAngle 90, angleStep 15 and three bullets give 90, 105 and
                    // 120 degrees.
                    final float angle = skill.getStartAngle() + i * skill.getAngleStep();
                    gun.delayAct(new ZInfoRunnable(angle, launcherId) {
                        @Override
                        public void run() {
                            gun.shootBullet(skill.getSkinId(), skill.getLineVel(), skill.getLineAccel(), skill.getMaxSpeed(),
                                    skill.getBulletWave(), skill.getLifeTime(), angle, launcherId, skill.isSelfDestroy(),
                                    skill.getLauncherAX(), skill.getLauncherAY(), skill.getRecoil(), skill.isFixAngle(), state,
                                    skill.getTypeSpeed(), skill.getScale(), skill.getDamageTime(), skill.getBulletEffects(),
                                    skill.isAbsoluteAngle());
                        }
                    }, delay + i * skill.getInterval());
                }
                // The span runs from the first shot to the last: four bullets 0.2 apart give 0.6.
                // No bullets, or one, give 0.
                showStartPoint(Math.max(0, skill.getBulletNum() - 1) * skill.getInterval());
                break;
        }
    }

    private void showStartPoint(float duration) {
        if (!(plane instanceof AniBossPlane)) {
            return;
        }
        AniBossPlane boss = (AniBossPlane) plane;
        // The piece manager indexes launchers from launcherId - 1. A launcher with its own
        // animation, or an unloaded marker asset, shows no marker.
        if (boss.getPieceManager().isLauncherBeanHasAnimation(skill.getLauncherId() - 1)
                || !Assets.instance.assetManager.isLoaded(START_POINT)) {
            return;
        }
        final int launcherId = skill.getLauncherId();
        gun.delayAct(() -> {
            // Aliveness is checked when the delay ends, not when the action is queued, so a
            // launcher destroyed meanwhile gets no marker.
            if (boss.getPieceManager().getAlive(launcherId - 1)) {
                new BossNoGunAnimation(boss, skill, launcherId, duration);
            }
        }, skill.getDelay());
    }
}
