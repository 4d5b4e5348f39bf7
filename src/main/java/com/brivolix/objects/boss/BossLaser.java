/*
 * Runs one boss laser beam from start to stop. shootLaser adds the beam bullet to the panel hidden
 * and queues two steps on the shared timer actor: damage turns on after prepareTime, and the beam
 * stops after duration + prepareTime. BossGun calls laserAct each frame; it pins the bullet to the
 * launcher, follows the launcher's turning and sweeps at angleSpeed. Once damage is on, it casts
 * collision lines whose reported hit length sets the drawn length. stopLaser can end the beam
 * early, and checkShooting tells BossGun when to drop it.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.brivolix.assets.CollideAssets;
import com.brivolix.handle.CollideHandle;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.baseObject.LaserCallBack;
import com.brivolix.screen.GameScreen;

public class BossLaser {
    /**
     * Seconds the beam spends as a warning line before it deals damage or starts sweeping.
     */
    public static final float prepareTime = 1F;
    private boolean laserShooting = false, laserDamage = false, reflection;
    BossLaserBullet laserBullet;
    private BasePlane plane;
    private Actor actor;
    private float angleSpeed, lastPlaneRotation;
    private int launcherId;
    /**
     * Zero selects a single collision line; a positive width selects several parallel lines.
     */
    private final float laserWidth;
    private boolean followBoneAngle;

    public BossLaser(BasePlane plane, Actor actor, int skillId, boolean reflection) {
        this.plane = plane;
        this.actor = actor;
        this.reflection = reflection;
        laserWidth = getLaserWidth(skillId);
        laserBullet = new BossLaserBullet(this, skillId, reflection, laserWidth);
        laserBullet.initBullet(1, 0, -90);
        laserBullet.setShooterType(plane.getShooterType());
    }

    public void shootLaser(final int skillId, final float duration,
                           final float rotation, final float startAngle, final float endAngle, final int launcherId,
                           final boolean followBoneAngle) {
        this.launcherId = launcherId;
        // Degrees of sweep per second: 0 to 90 over 3 s gives 30.
        angleSpeed = (endAngle - startAngle) / duration;
        laserShooting = true;
        this.followBoneAngle = followBoneAngle;

        GameScreen.getGamePanel().addEnemyBullet(laserBullet);
        laserBullet.setVisible(false);
        // Because this starts at 0, the first laserAct turns the beam by the full launcher angle
        // on top of rotation + startAngle.
        lastPlaneRotation = 0;
        laserBullet.setRotation(rotation + startAngle);
        actor.addAction(Actions.delay(prepareTime, Actions.run(new Runnable() {
            @Override
            public void run() {
                laserDamage = true;
            }
        })));
        // Both delays count from now, so the sweep lasts duration after the warm-up.
        actor.addAction(Actions.delay(duration + prepareTime, Actions.run(new Runnable() {
            @Override
            public void run() {
                stopLaser();
            }
        })));
    }


    /**
     * Also called from BossGun's destroy and when the launcher piece dies. Once laserShooting is
     * false, BossGun.act drops this laser.
     */
    public void stopLaser() {
        laserShooting = false;
        laserDamage = false;
        GameScreen.getGamePanel().removeObject(laserBullet);
    }


    public void laserAct(float deltaTime) {
        if (!laserShooting)
            return;

        // A dead launcher piece, at index id - 1, cuts the beam at once.
        if (plane instanceof AniBossPlane) {
            if (!((AniBossPlane) plane).getPieceManager().getAlive(launcherId - 1)) {
                stopLaser();
                return;
            }
        }

        float[] launcher = plane.getLauncherById(launcherId);
        float x = plane.getX(Align.center) + launcher[0],
                y = plane.getY(Align.center) + launcher[1];

        // Collisions are cast from the launcher point, before the bullet is moved there.
        if (laserDamage)
            checkLasersCollision(x, y);

        laserBullet.setVisible(true);
        laserBullet.setPosition(x, y);

        float angle;
        if(followBoneAngle){
            angle = plane.getLauncherAngle(launcherId);
        }else {
            angle = launcher[2];
        }
        // Applies only the change in launcher angle since the last frame, so the accumulated sweep
        // is kept: a launcher going from 10 to 15 turns the beam by 5 degrees.
        laserBullet.rotateBy(angle - lastPlaneRotation);
        lastPlaneRotation = angle;

        // The sweep runs only after the warm-up, so the warning line stays at the start angle.
        if (laserDamage)
            laserBullet.rotateBy(angleSpeed * deltaTime);
        // laserLength is the length last reported through callBack, so the beam ends at what it
        // hit. It stays 0 until a check has reported.
        laserBullet.setWidth(laserLength);
    }

    protected void checkLasersCollision(float x, float y) {
        float angle = laserBullet.getRotation();
        CheckOneLaserCollision(x, y, angle);
        // The bounced segment is checked too. Its values are read at once because getReflectedLine
        // returns a shared vector.
        if (reflection) {
            Vector3 additionalLaser = BossLaserBullet.getReflectedLine(GameScreen.getGamePanel().getVisibleBounds(), x, y, angle);
            if (additionalLaser != null) {
                CheckOneLaserCollision(additionalLaser.x, additionalLaser.y, additionalLaser.z);
            }
        }
    }

    private void CheckOneLaserCollision(float x, float y, float angle) {
        if (laserWidth == 0) {
            lineLaserCheck(x, y, angle);
        } else {
            wideLaserCheck(x, y, angle);
        }
    }

    //返回true直接退出，不再进行其他线条的检测
    private boolean checkLine(float x1, float y1, float x2, float y2) {
        // launchLaser reports through callBack, and a non-null target gets doCollision with this
        // beam.
        GameScreen.getGamePanel().launchLaser(callBack, x1, y1, x2, y2, CollideAssets.enemyBullet);
        if (!(laserTargetObject == null)) {
            laserTargetObject.doCollision(laserBullet);
            return true;
        }
        return false;
    }

    //在激光宽度内取多条平行线进行碰撞检测
    private void wideLaserCheck(float x, float y, float angle) {
        float endX = x + MathUtils.cosDeg(angle) * 1500;
        float endY = y + MathUtils.sinDeg(angle) * 1500;
        float dx, dy;
        // Offsets run from half the width down in steps of 10 while they stay above 0, with one
        // line on each side: a width of 60 gives offsets 30, 20 and 10, so six lines. A hit on the
        // positive side ends the loop; a hit on the negative side is applied and the loop
        // continues.
        for (float offset = laserWidth / 2; offset > 0; offset -= 10) {
            dx = -MathUtils.sinDeg(angle) * offset;
            dy = MathUtils.cosDeg(angle) * offset;
            if (checkLine(x + dx, y + dy, endX + dx, endY + dy))
                break;
            checkLine(x - dx, y - dy, endX - dx, endY - dy);
        }
    }

    private void lineLaserCheck(float x, float y, float angle) {
        // Each collision line reaches 1500 units from its start.
        float endX = x + MathUtils.cosDeg(angle) * 1500;
        float endY = y + MathUtils.sinDeg(angle) * 1500;
        checkLine(x, y, endX, endY);
    }

    public boolean checkShooting() {
        return laserShooting;
    }

    public boolean checkDamage() {
        return laserDamage;
    }

    /**
     * Only the listed skill ids have a width; any other id gives 0 and the single-line check.
     */
    private float getLaserWidth(int skillId) {
        switch (skillId) {
            case 10003:
                return 60;
            case 10004:
                return 30;
            case 10006:
                return 30;
            case 10007:
                return 150;
            case 10008:
                return 70;
            case 10009:
                return 130;
        }
        return 0;
    }

    BaseCollision laserTargetObject;
    float laserLength = 0;
    /**
     * Stores the target and the length that launchLaser reports, for checkLine and laserAct to
     * read.
     */
    LaserCallBack callBack = new LaserCallBack() {
        @Override
        public void callBack(BaseCollision laserTargetObject, ObjectMap<BaseCollision, CollideHandle.PointWithOffset> points,
                             float x0, float y0, float length) {
            BossLaser.this.laserTargetObject = laserTargetObject;
            laserLength = length;
        }
    };
}
