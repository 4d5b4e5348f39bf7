/*
 * Drives enemy bullet motion and optional effects each frame. act picks one movement mode from
 * state: track steers toward the player within a turn budget, shake swings around a drifting base
 * angle, and any other state applies angular velocity and acceleration. Every mode applies speed
 * acceleration. Scale and bounce effects then run if enabled, and once time exceeds duration,
 * onLifeTimeEnded can split the bullet before it is removed. Callers use initBullet, then
 * initEnemyBullet and initBulletEffects. reset clears the effect flags so pooled bullets do not
 * carry effects over.
 */
package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BulletEffects;

public class EnemyBullet extends Bullet {
    /**
     * Degrees turned so far by tracking. Tracking stops once this reaches trackAngle.
     */
    protected float totalRotate = 0;
    protected float time = 0;
    protected float angleVel;
    protected float angleAccel;
    protected float speedAccel;
    protected float stateSpeed;
    protected float stateAngle;
    float shakeBaseRotation;
    /**
     * Swing direction for shake: true means rotation is increasing.
     */
    boolean add;
    /**
     * Extra value read by the area-bomb subclasses as the spawned area's lifetime. initBullet sets
     * it to -1, meaning unset.
     */
    protected float info1;
    /**
     * Float.MAX_VALUE means the bullet never expires on time.
     */
    protected float duration = Float.MAX_VALUE;
    protected State state;
    protected float TRACK_TIME = 6;
    /**
     * Default turn budget in degrees. initBullet restores it, and a positive stateAngle on a
     * tracking bullet overrides it.
     */
    protected float trackAngle = 140;

    protected SplitedBulletData splitedBulletData = new SplitedBulletData();
    protected ScaleData scaleData = new ScaleData();
    protected BounceBulletData bounceBulletData = new BounceBulletData();

    public enum State {
        none, track, shake, laser, area, spawnMob
    }

    public EnemyBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.enemyBullet);
    }

    @Override
    public void initBullet(float radius, float speed, float angle) {
        super.initBullet(radius, speed, angle);
        time = 0;
        totalRotate = 0;
        trackAngle = 140;
        duration = Float.MAX_VALUE;
        // Clearing state means a bullet that only receives initBullet moves with the default
        // angular mode.
        state = null;
        add = false;
        info1 = -1;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (state == State.track) {
            track(delta);
            actSpeed(delta);
        } else if (state == State.shake) {
            shake(delta);
            actSpeed(delta);
            actShakeAngle(delta);
        } else {
            actSpeed(delta);
            actAngle(delta);
        }

        if (scaleData.enabled) {
            actScale(delta);
        }

        if (bounceBulletData.enabled) {
            actBounce(delta);
        }

        time += delta;
        // The split runs before removal so the children spawn at the bullet's last position and
        // heading.
        if (time > duration) {
            onLifeTimeEnded();
            removeBullet();
        }
    }

    /**
     * Mirrors the position back across whichever visible edge was crossed. Left and right edges
     * reflect the heading as 180 minus rotation, while top and bottom edges negate it. For
     * example, x at -5 with bounds.x at 0 becomes 5, and rotation 150 becomes 30. A corner hit in
     * one frame counts as a single bounce. After totalBounceTimes bounces, the bullet leaves the
     * screen unchecked.
     */
    private void actBounce(float delta) {
        if (bounceBulletData.bounceTimes >= bounceBulletData.totalBounceTimes) {
            return;
        }
        boolean bounced = false;
        Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();
        float x = getX(1);
        float y = getY(1);
        if (x <= bounds.x) {
            x = bounds.x + (bounds.x - x);
            setRotation(180 - getRotation());
            bounced = true;
        }
        if (x >= bounds.x + bounds.width) {
            x = bounds.x + bounds.width - (x - bounds.x - bounds.width);
            setRotation(180 - getRotation());
            bounced = true;
        }
        if (y >= bounds.y + bounds.height) {
            y = bounds.y + bounds.height - (y - bounds.y - bounds.height);
            setRotation(-getRotation());
            bounced = true;
        }
        if (y <= bounds.y) {
            y = bounds.y + (bounds.y - y);
            setRotation(-getRotation());
            bounced = true;
        }
        if (bounced) {
            bounceBulletData.bounceTimes++;
        }
        setPosition(x, y, 1);
    }

    private void actScale(float delta) {
        // The clamp uses the min and max of from and to, so shrinking works as well. With from 1,
        // to 2 and speed 0.5, scale reaches 1.5 after one second and stops at 2.
        scaleData.scale = scaleData.scale + scaleData.scaleSpeed * delta;
        scaleData.scale = MathUtils.clamp(scaleData.scale, Math.min(scaleData.fromScale, scaleData.toScale),
                Math.max(scaleData.fromScale, scaleData.toScale));
        setScale(scaleData.scale);
    }

    protected void onLifeTimeEnded() {
        if (splitedBulletData.enabled) {
            int splitCount = splitedBulletData.count;
            int skinId = splitedBulletData.skinId;
            float endAngle = splitedBulletData.toAngle;
            float startAngle = splitedBulletData.fromAngle;
            float angleDelta;
            if (splitCount <= 1) {
                angleDelta = 0;
            } else {
                // Spreads the children evenly with both ends included. A count of 5 from -60 to 60
                // gives a step of 30, so the children fly at -60, -30, 0, 30 and 60, relative to
                // the current rotationOffset plus rotation. A count of 1 fires a single child at
                // fromAngle, and a count of 0 fires none.
                angleDelta = (endAngle - startAngle) / (splitCount - 1);
            }
            float startRotation = startAngle + (rotationOffset + rotation);
            float rotOffset = rotationOffset;
            float rot = rotation;
            for (int i = 0; i < splitCount; i++) {
                EnemyBullet bullet = Pools.obtain(EnemyBullet.class);
                bullet.setShooterType(getShooterType());
                bullet.initBullet(1, splitedBulletData.speed, startRotation + angleDelta * i);
                // Children get a plain straight path with a 99999-second duration, so they neither
                // split again nor use the parent's movement mode.
                bullet.initEnemyBullet(0, 0, 0, 99999, State.none, 0, 0);
                TextureRegion textureRegion = Assets.instance.game.findRegion("bullet" + skinId);
                bullet.initRegion(textureRegion, skinId);
                bullet.setPosition(getX(1), getY(1), 1);
                GameScreen.getGamePanel().addEnemyBullet(bullet);
            }
        }
    }

    private void actSpeed(float delta) {
        speed += speedAccel * delta;

        /**
         * 按帧调用即可实现加速度，未设置最大速度和最小速度
         */
    }

    private void actAngle(float delta) {
        // Velocity is updated before it is applied, so acceleration already affects this frame's
        // turn.
        angleVel += angleAccel * delta;
        float rotateAngle = angleVel * delta;
        rotateBy(rotateAngle);

        /**
         * 按帧调用即可实现角速度和角加速度。角速度单位为 Angle/S   即每秒旋转角度
         */
    }

    private void actShakeAngle(float delta) {
        angleVel += angleAccel * delta;
        shakeBaseRotation += angleVel * delta;

        /**
         * 按帧调用，以角速度和角加速度旋转摇摆的基准角度
         */
    }

    private void shake(float delta) {
        // The overshoot is clamped to the bound and the direction flipped. Rotation then sweeps at
        // 80 times stateSpeed degrees per second. With stateSpeed 1 and stateAngle 20, one
        // 40-degree sweep takes half a second.
        if (rotation > shakeBaseRotation + stateAngle) {
            add = false;
            setRotation(shakeBaseRotation + stateAngle);
        }
        if (rotation < shakeBaseRotation - stateAngle) {
            add = true;
            setRotation(shakeBaseRotation - stateAngle);
        }
        if (add) {
            setRotation(rotation + delta * 80 * stateSpeed);
        } else {
            setRotation(rotation - delta * 80 * stateSpeed);
        }

    }

    private void track(float delta) {
        if (totalRotate >= trackAngle) {
            return;
        }
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        if (player != null) {
            float x1 = getX(1);
            float y1 = getY(1);
            float px = player.getX(1);
            float py = player.getY(1);
            float angle = MathUtils.atan2(py - y1, px - x1) * MathUtils.radiansToDegrees;
            // Wraps the heading error into the range -180 to 180. For a target of 10 and a
            // rotation of 350, (10 - 350 + 540) mod 360 is 200, so the error is 20 and the bullet
            // turns left rather than 340 degrees right.
            float deltaAngle = (angle - getRotation() + 360 + 180) % 360;
            deltaAngle = deltaAngle - 180;
            // The turn is scaled by speed and stateSpeed and then capped at 150 times speed over
            // 300 degrees per second. At speed 300 the cap is 150 degrees per second, and slower
            // bullets turn less.
            deltaAngle *= speed * delta / 300 * stateSpeed / 5;
            float min = -150 * delta;
            min = speed * min / 300;
            float max = 150 * delta;
            max = speed * max / 300;
            deltaAngle = MathUtils.clamp(deltaAngle, min, max);
            rotateBy(deltaAngle);
            // Only the clamped turn counts toward the budget, and both directions add to it.
            totalRotate += Math.abs(MathUtils.clamp(deltaAngle, -150 * delta * speed / 300, 150 * delta * speed / 300));
        }
    }

    //AI敌人子弹狀態初始化
    public void initEnemyBullet(float speedAccel, float angleVel, float angleAccel, float duration, State state, float stateSpeed, float stateAngle) {
        this.speedAccel = speedAccel;
        this.angleVel = angleVel;
        this.angleAccel = angleAccel;
        this.duration = duration;
        this.state = state;
        this.stateSpeed = stateSpeed;
        this.stateAngle = stateAngle;
        // The base angle is the current heading, so this must follow initBullet. The sign of
        // stateAngle picks which side of the base the swing starts on, and only its size is kept
        // as the swing amplitude.
        if (state == State.shake) {
            shakeBaseRotation = rotation;
            rotateBy(stateAngle);
            System.out.println(stateAngle);
            this.stateAngle = Math.abs(stateAngle);
        }
        // Must follow initBullet, which resets trackAngle to 140.
        if (state == State.track && stateAngle > 0) {
            trackAngle = stateAngle;
        }
    }

    public void setInfo(float info1) {
        this.info1 = info1;
    }

    @Override
    public void reset() {
        super.reset();
        // Scale and the effect flags are cleared here because initBulletEffects only sets the
        // effects that are enabled. rotationSpeed is not cleared here.
        setScale(1f);
        splitedBulletData.enabled = false;
        scaleData.enabled = false;
        bounceBulletData.enabled = false;
        bounceBulletData.bounceTimes = 0;
    }

    public void initBulletEffects(BulletEffects effects) {
        // A null effects object leaves every effect as it was.
        if (effects == null) {
            return;
        }
        if (effects.isSplitEnabled()) {
            splitedBulletData.enabled = true;
            splitedBulletData.fromAngle = effects.getFromAngle();
            splitedBulletData.toAngle = effects.getToAngle();
            splitedBulletData.speed = effects.getSplitedBulletSpeed();
            splitedBulletData.count = effects.getSplitedBulletCount();
            splitedBulletData.skinId = effects.getSplitedBulletSkinId();
        }
        if (effects.isRotationEnabled()) {
            rotationSpeed = effects.getRotationSpeed();
        }
        if (effects.isScaleEnabled()) {
            scaleData.enabled = true;
            scaleData.fromScale = effects.getFromScale();
            scaleData.toScale = effects.getToScale();
            scaleData.scaleSpeed = effects.getScaleSpeed();
            // The scale starts at fromScale so actScale moves it toward toScale.
            scaleData.scale = scaleData.fromScale;
        }
        if (effects.isBounceEnabled()) {
            bounceBulletData.enabled = true;
            bounceBulletData.totalBounceTimes = effects.getBounceTimes();
            bounceBulletData.bounceTimes = 0;
        }
    }

    /**
     * Settings for the fan of bullets spawned by onLifeTimeEnded.
     */
    static class SplitedBulletData {
        public boolean enabled;
        /**需要分裂的子弹数量*/
        public int count;
        /**分裂时的开始角度*/
        public float fromAngle;
        /**分裂时的结束角度*/
        public float toAngle;
        /**分裂出子弹的速度*/
        public float speed;
        /**分裂后所用子弹的skinId*/
        public int skinId;
    }

    /**
     * Settings for a scale that changes over time. scale holds the current value, kept between
     * fromScale and toScale.
     */
    static class ScaleData {
        public boolean enabled;
        public float fromScale;
        public float toScale;
        public float scaleSpeed;
        public float scale;
    }

    /**
     * bounceTimes counts the reflections done so far. Bouncing stops once it reaches
     * totalBounceTimes.
     */
    static class BounceBulletData {
        public boolean enabled;
        public int bounceTimes;
        public int totalBounceTimes;
    }
}
