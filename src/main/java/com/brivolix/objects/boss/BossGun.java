/*
 * Drives a boss's weapons: aimed bullets, sweeping lasers, scattered area bullets and spawned
 * mobs. A private Actor that is never put on a stage acts as a timer. delayAct queues runnables on
 * it, act advances it each frame, and getGunNextAngle reads its pending delays so a launcher can
 * turn toward its next queued shot in advance. Each laser is a BossLaser that shares the same
 * timer actor. act ticks every laser and drops the ones that report they have stopped, so nothing
 * here advances unless act is called each frame.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.objects.EnemyBullet.BossBoomBullet;
import com.brivolix.objects.EnemyBullet.EnemyBullet;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.mobObject.EnemyGun;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossSkill;
import com.brivolix.unityUtils.boss.BulletEffects;
import com.brivolix.utils.zlibgdx.ZInfoRunnable;

public class BossGun extends EnemyGun {
    /**
     * Used only as a clock; its actions run when act advances it. Every BossLaser made here gets
     * this same actor, so a laser's delayed damage-on and stop steps tick on it too.
     */
    Actor actor = new Actor();
    /**
     * Result holder reused by getGunNextAngle: x is the pending angle and y the seconds until that
     * shot, where Float.MAX_VALUE in y means no shot is pending.
     */
    Vector2 gunAngle = new Vector2();
    DelayedRemovalArray<BossLaser> bossLaserList = new DelayedRemovalArray<BossLaser>();

    public BossGun(BasePlane plane) {
        super(plane);
    }

    public void bossShoot(BossShoot bossShoot){
        bossShoot.shoot();
    }

    /**
     * The timer advances first, so due shots and laser start/stop runnables fire before the lasers
     * are ticked.
     */
    public void act(float deltaTime) {
        actor.act(deltaTime);
        // begin/end hold back removals made inside the loop until end, so a stopped laser can be
        // dropped while the array is being iterated.
        bossLaserList.begin();
        for (BossLaser bossLaser : bossLaserList) {
            bossLaser.laserAct(deltaTime);
            if (!bossLaser.checkShooting()) {
                bossLaserList.removeValue(bossLaser, true);
            }
        }
        bossLaserList.end();
    }

    public void shootBullet(int bulletID, float bulletSpeed, float bulletAccel, float maxSpeed, float bulletWave,
                             float deltaTime, float startAngle, int launcherID, boolean selfDestroyTime, float launcherAX, float launcherAY,
                             float recoil, boolean fixAngle,EnemyBullet.State specialBullet, float specialBulletSpeed
                             , float scale, float damageTime, BulletEffects bulletEffect, boolean isAbsoluteAngle) {

        // With the laser state, this stays startAngle and feeds only the recoil and pre-aim
        // further down.
        float direction = startAngle;
        if (specialBullet!= EnemyBullet.State.laser){
            // Launcher ids count from 1 and piece indices from 0, hence launcherID - 1. A
            // destroyed piece fires nothing, and it also skips the recoil and the animation below.
            if (this.plane instanceof AniBossPlane) {
                if (!((AniBossPlane) plane).getPieceManager().getAlive(launcherID - 1))
                    return;
            }
            // launcherPlan gives the launcher offset in [0] and [1] and its angle in [2].
            float[] launcherPlan = plane.getLauncherById(launcherID);
            float endX = 0, endY = 0;

            // fixAngle adds the launcher angle only when absolute mode is off. Absolute mode
            // instead adds the current launcher angle plus 90: startAngle 10 with a launcher angle
            // of 0 fires at 100.
            if (fixAngle && !isAbsoluteAngle){
                direction += launcherPlan[2];
            }
            direction = isAbsoluteAngle ? direction + (plane.getLauncherAngle(launcherID) + 90) : direction;

            // 计算后坐力
            if(this.plane instanceof AniBossPlane &&((AniBossPlane) plane).getPieceManager().isLauncherBeanHasAnimation(launcherID - 1) && !selfDestroyTime) {
                // Moves the spawn point along the firing direction by the recoil distance:
                // direction 90 with recoil 10 moves it about 10 up and 0 sideways. Only animated
                // launchers without selfDestroyTime get this offset.
                endX = MathUtils.cosDeg(direction) * recoil;
                endY = MathUtils.sinDeg(direction) * recoil;
            }

            shootSingle(bulletID, bulletSpeed, bulletAccel, maxSpeed, bulletWave, deltaTime,
                    direction, launcherPlan[0] + endX + launcherAX,
                    launcherPlan[1] + endY + launcherAY, specialBullet, specialBulletSpeed, scale, bulletEffect);
        }
        // This also runs for the laser state. The boss is pushed opposite the shot: direction 90
        // gives (cos 270, sin 270) = (0, -1).
        if (plane instanceof BossPlane) {
            ((BossPlane) plane).setRecoilMult(damageTime);
            // 添加后坐力效果
            ((BossPlane) plane).bossRecoil(MathUtils.cosDeg(direction - 180), MathUtils.sinDeg(direction - 180));
            ((BossPlane) plane).shootAni(launcherID, selfDestroyTime);
            // 根据下一发子弹，预先转炮口
            Vector2 gunAngle = getGunNextAngle(launcherID);
            // Without fixAngle, the stored angle is made relative to the plane by subtracting its
            // rotation.
            if(!fixAngle)
                gunAngle.x -= plane.getRotation();
            // Pre-aims only when a queued shot for this launcher was found. y, the seconds until
            // that shot, is passed as the last argument, the slot that shootLaser fills with its
            // turn times.
            if (gunAngle.y < Float.MAX_VALUE)
                ((BossPlane) plane).getSkillManager().setLauncherAngle(launcherID, selfDestroyTime, gunAngle.x, gunAngle.y);
        }
    }

    /**
     * Only the laser state creates a BossLaser, but the BossPlane branch aims the launcher for
     * every state.
     */
    public void shootLaser(final int skillId, final float startAngle, final float endAngle, final float duration, final float rotation, final int launcherId, final boolean unbindLauncher,
                           final float endX, final float endY, final float stepTime, EnemyBullet.State specialBullet,
                           float specialBulletSpeed, float maxSpeed, int reflectionType, boolean followBoneAngle) {

        if (specialBullet == EnemyBullet.State.laser) {
            if (plane instanceof AniBossPlane) {
                if (!((AniBossPlane) plane).getPieceManager().getAlive(launcherId - 1))
                    return;
            }
            // A reflectionType of 1 enables wall reflection, and any other value gives a plain
            // beam. followBoneAngle adds 90 to the base rotation.
            BossLaser bossLaser = new BossLaser(plane, actor, skillId, reflectionType == 1);
            bossLaser.shootLaser(skillId, duration, rotation + (followBoneAngle ? 90 : 0), startAngle, endAngle, launcherId, followBoneAngle);
            bossLaserList.add(bossLaser);
        }
        if (plane instanceof BossPlane) {
            // rotDuration is the sweep time left after a 0.1 s lead-in. During the lead-in the gun
            // turns to where the sweep will be at 0.1 s. For example, duration 2.1, start 0, end
            // 40 and rotation 0 give a rotDuration of 2.0 and a first target of 40 / 2.0 * 0.1 = 2
            // degrees.
            final float rotDuration = duration - 0.1F;
            ((BossPlane) plane).getSkillManager().setLauncherAngle(launcherId, unbindLauncher, rotation + startAngle + (endAngle - startAngle) / rotDuration * 0.1f, 0.1F);

            // 0.1s 后开炮
            delayAct(new Runnable() {
                @Override
                public void run() {

                    ((BossPlane) plane).shootAni(launcherId, unbindLauncher);
                    // After the lead-in the gun turns to rotation + endAngle over rotDuration; in
                    // the example that is 40 degrees over 2.0 s.
                    float nextAngle = rotation + endAngle;
                    ((BossPlane) plane).getSkillManager().setLauncherAngle(launcherId, unbindLauncher, nextAngle,
                            rotDuration);

                }
            }, 0.1F);
        }
    }

    /**
     * Looks through the timer's pending delay(run(ZInfoRunnable)) actions whose info2 matches the
     * launcher id. It keeps the one that fires soonest, with info1 as its angle.
     */
    private Vector2 getGunNextAngle(int launcherId_) {
        gunAngle.set(0, Float.MAX_VALUE);
        for (Action action : actor.getActions()) {
            if (action instanceof DelayAction) {
                DelayAction delayAction = (DelayAction) action;
                if (delayAction.getAction() instanceof RunnableAction) {
                    RunnableAction runnableAction = (RunnableAction) delayAction.getAction();
                    if (runnableAction.getRunnable() instanceof ZInfoRunnable) {
                        ZInfoRunnable runnable = (ZInfoRunnable) runnableAction.getRunnable();
                        int launcherId = (int) runnable.getInfo2();
                        if (launcherId == launcherId_) {
                            // Time left on the delay: a 0.5 s delay that has run for 0.2 s gives
                            // 0.3. Delays already at their end are skipped.
                            float nextFireTime = delayAction.getDuration() - delayAction.getTime();
                            if (nextFireTime < gunAngle.y && nextFireTime > 0) {
                                gunAngle.set(runnable.getInfo1(), nextFireTime);
                            }
                        }
                    }
                }
            }
        }
        return gunAngle;
    }

    /**
     * The runnable fires after delayTime seconds, but only while act keeps advancing the timer.
     */
    public void delayAct(Runnable runnable, float delayTime) {
        actor.addAction(Actions.delay(delayTime, Actions.run(runnable)));
    }

    /**
     * Each live laser is stopped, which removes its bullet from the panel, before the list is
     * cleared.
     */
    @Override
    public void distory() {
        super.distory();
        for (BossLaser bossLaser : bossLaserList) {
            bossLaser.stopLaser();
        }
        bossLaserList.clear();
    }

    /**
     * Scatters getBulletNum() boom bullets around a base point, using getLineVel as x and
     * getLineAccel as y, each within getRandomSpeed of that point.
     */
    public void shootArea(BossSkill bossSkill) {
        float baseX = bossSkill.getLineVel();
        float baseY = bossSkill.getLineAccel();
        float r = bossSkill.getRandomSpeed();
        int num = bossSkill.getBulletNum();
        for (int i = 0; i < num; i+=1) {
            // Picks a whole-degree angle and a radius up to r. sin feeds x and cos feeds y, which
            // still reaches every direction.
            int angle = MathUtils.random(0, 360);
            float radio = MathUtils.random(r);
            float x = baseX + MathUtils.sinDeg(angle)*radio;
            float y = baseY + MathUtils.cosDeg(angle)*radio;
            // Pooled bullets may be reused, so every setting used here is applied again before the
            // bullet is handed to the panel.
            BossBoomBullet bossBoomBullet = Pools.obtain(BossBoomBullet.class);
            bossBoomBullet.initBullet(1, 0, 0);
            bossBoomBullet.setShooterType(this.plane.getShooterType());
            bossBoomBullet.setPosition(x, y, Align.center);
            bossBoomBullet.setDamageTime(bossSkill.getLifeTime());
            GameScreen.getGamePanel().addEnemyBullet(bossBoomBullet);
        }
    }

    public void spawnMob(BossSkill bossSkill, int launcherId) {
        // getTypeSpeed carries the mob id here, and the mob appears at the launcher offset from
        // the plane centre.
        int mobId = bossSkill.getTypeSpeed();
        float[] launcherPlan = plane.getLauncherById(launcherId);
        GameScreen.getGamePanel().SpawnBossMob(mobId, plane.getX(Align.center)+launcherPlan[0], plane.getY(Align.center)+launcherPlan[1]);
    }
}
