/*
 * Runs a timed evolve skill. On start it fires a mirrored pair of axe bullets from the player
 * plane and adds extra guns to the plane. It then fires further pairs at a fixed interval until a
 * configured count is reached. Timing values in the JSON config are read in milliseconds and
 * converted to seconds in the constructor. act drives the guns, advances two timers and calls stop
 * once the duration has passed; stop disposes the guns, and act returns true on that frame. Each
 * AxeBullet follows a curve offset from its launch point, then drifts along its last heading while
 * speeding up toward the plane, and removes itself when close.
 */
package com.brivolix.skill;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.game.EvolveSkillManager.EvolveContext;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.bulletTail.PictureTrail;
import com.brivolix.objects.playerBullet.PlayerBullet;
import com.brivolix.objects.playerObject.PlayerGun;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.utils.CurveGenerator;
import com.brivolix.utils.PathTracker;

import java.util.Iterator;

public class Plane2Skill implements EvolveSkillManager.Skill {
    private final EvolveContext evolveContext;
    private final JsonValue extraInfo;

    /**
     * Both arrays hold the generated curve as flat x,y pairs. The pairs are offsets from the
     * launch point, and reversedPath mirrors path so the two bullets of a pair fly symmetric arcs.
     */
    private final float[] path;
    private final float[] reversedPath;
    private final float rotationSpeed;
    /**
     * The damage multiplier is applied once here, so every axe bullet from this instance uses the
     * multiplier read at construction.
     */
    private final float damage;
    private float moveSpeed;

    private final float duration;
    private float time;
    private float shootTime;
    private final float shootInterval;
    private final int totalShootCount;
    /**
     * Counts fired pairs, not bullets, and includes the pair fired by start.
     */
    private int shootCount;

    private final Array<PlayerGun> guns;
    private final float attackInterval;

    public Plane2Skill(EvolveContext evolveContext, JsonValue extraInfo) {
        this.evolveContext = evolveContext;
        this.extraInfo = extraInfo;
        path = generatePaths(extraInfo.get("path"));
        reversedPath = reversePath(path);
        rotationSpeed = extraInfo.getFloat("rotationSpeed");
        damage = extraInfo.getFloat("damage") * evolveContext.getDamageMultiplier();
        moveSpeed = extraInfo.getFloat("moveSpeed");
        // Dividing by 1000 turns config milliseconds into seconds, e.g. 2500 becomes 2.5.
        duration = extraInfo.getFloat("duration") / 1000;
        shootInterval = extraInfo.getFloat("shootInterval") / 1000;
        totalShootCount = extraInfo.getInt("shootCount");
        attackInterval = extraInfo.getFloat("attackInterval") / 1000;

        guns = new Array<>();
    }

    /**
     * 按 y 轴镜像绘制
     */
    private float[] reversePath(float[] path) {
        // The clone leaves the source untouched. Only even indices, the x values, are negated, so
        // point (30, 50) becomes (-30, 50).
        float[] reversedPath = path.clone();
        for (int i = 0; i < reversedPath.length; i += 2) {
            reversedPath[i] = -reversedPath[i];
        }
        return reversedPath;
    }

    /**
     * Copies the JSON number array in order and passes it to CurveGenerator with the fixed
     * arguments 20 and 100.
     */
    private float[] generatePaths(JsonValue value) {
        float[] pathPoints = new float[value.size];
        for (int i = 0; i < value.size; i++) {
            float point = value.getFloat(i);
            pathPoints[i] = point;
        }
        return CurveGenerator.generateCurves(pathPoints, 20, 100);
    }

    @Override
    public boolean act(float delta) {
        // Guns act before the timers advance; before start the list is empty, so this does
        // nothing.
        actGuns(delta);
        // A negative delta is clamped to 0, so the timers never run backward.
        time += Math.max(0, delta);
        shootTime += Math.max(0, delta);
        // At most one pair fires per frame. The modulo keeps the overshoot so the cadence does not
        // drift, e.g. interval 0.5 and shootTime 0.6 leave 0.1.
        if (shootCount < totalShootCount && shootTime >= shootInterval) {
            shootTime %= shootInterval;
            shootAxeBullets();
        }
        // stop runs here, so the guns are disposed on the same frame the skill reports it has
        // finished.
        if (time >= duration) {
            stop();
            return true;
        } else {
            return false;
        }
    }

    private void actGuns(float delta) {
        // canShoot is read once per frame and the same value is passed to every gun.
        boolean canShoot = evolveContext.canShoot();
        for (PlayerGun gun : guns) {
            gun.checkShoot(delta, canShoot);
        }
    }

    @Override
    public void start() {
        // start fires the first pair at once, and act fires while shootCount is below the total.
        // With shootCount 3, start fires one pair and act fires two more, one interval apart.
        time = 0;
        shootTime = 0;
        shootAxeBullets();
        createGuns();
    }

    private void createGuns() {
        // The list is emptied before refilling, so a repeated start does not append to the
        // previous guns.
        guns.clear();
        PlayerPlane playerPlane = evolveContext.getPlayerPlane();
        float damageMultiplier = evolveContext.getDamageMultiplier();
        JsonValue gunInfoList = extraInfo.get("extraBullets");
        Iterator<JsonValue> it = gunInfoList.iterator();
        while (it.hasNext()) {
            JsonValue gunInfo = it.next();
            // The config angle is stored offset by 90, so angle 0 becomes 90. Each gun's damage
            // multiple is scaled by the context multiplier read at start.
            PlayerGun gun = new PlayerGun(playerPlane,
                    gunInfo.getInt("type"),
                    90f + gunInfo.getFloat("angle"),
                    gunInfo.getFloat("offsetX"),
                    gunInfo.getFloat("offsetY"),
                    gunInfo.getFloat("speedMultiple"),
                    gunInfo.getFloat("damageMultiple") * damageMultiplier);
            guns.add(gun);
        }
    }

    private void shootAxeBullets() {
        PlayerPlane playerPlane = evolveContext.getPlayerPlane();
        shootBullet(playerPlane, path);
        shootBullet(playerPlane, reversedPath);
        shootCount += 1;
    }

    private void shootBullet(PlayerPlane playerPlane, float[] path) {
        // The plane is passed as the object the bullet returns to, and the bullet clones the path
        // it is given.
        AxeBullet axeBullet = new AxeBullet(playerPlane, path, rotationSpeed, moveSpeed, attackInterval, evolveContext);
        axeBullet.initRegion(Assets.instance.game.findRegion("bullet30022"), 30022);
        axeBullet.initBullet(damage, 100, 0);
        // getX(1) and getY(1) use libGDX Align.center, so the bullet starts at the plane's center.
        axeBullet.setInitPosition(evolveContext.getPlayerPlane().getX(1), evolveContext.getPlayerPlane().getY(1));
        axeBullet.start();
        evolveContext.addBullet(axeBullet);
    }

    @Override
    public void stop() {
        // Disposing and clearing means any later act has no guns to drive.
        for (PlayerGun gun : guns) {
            gun.dispose();
        }
        guns.clear();
    }

    public static class Factory implements EvolveSkillManager.Skill.Factory {
        @Override
        public EvolveSkillManager.Skill create(EvolveContext evolveContext, JsonValue extraInfo) {
            return new Plane2Skill(evolveContext, extraInfo);
        }
    }

    /**
     * The bullet has two phases: it follows its path, then returns to the tracked actor. It can
     * hit repeatedly, gated by a cooldown.
     */
    public static class AxeBullet extends PlayerBullet {
        private static final int STATE_PATH = 0;
        private static final int STATE_RETURN = 1;
        /**
         * Acceleration of the homing speed during return, in units per second squared.
         * SMALL_ENOUGH is the per-axis distance at which the returning bullet is removed.
         */
        private static final float MOVE_TO_ACCEL = 1500.667f;
        private static final float SMALL_ENOUGH = 30;
        /**
         * Starts at 0 and only grows, capped at initSpeed, during the return phase.
         */
        private float moveToSpeed = 0;

        private int state;

        private final EvolveContext evolveContext;
        private final Actor trackObject;
        private final float[] path;
        private TextureRegion lightRegion;

        private final float initSpeed;
        private boolean initPositionDecided;
        private final Vector2 initPosition;
        private final Vector2 returnBaseVelocity;
        private final Vector2 currentPos;
        private final Vector2 targetPos;
        private PathTracker pathTracker;
        /**
         * damageCd is the hit cooldown in seconds. cdTime counts it down.
         */
        private final float damageCd;
        private float cdTime;
        private PictureTrail plane2Tail;

        AxeBullet(Actor trackObject, float[] path, float rotationSpeed, float speed, float attackInterval, EvolveContext evolveContext) {
            this.evolveContext = evolveContext;
            this.trackObject = trackObject;
            // Cloning gives each bullet its own copy of the path points.
            this.path = path.clone();
            this.lightRegion = Assets.instance.game.findRegion("bullet30022_light");
            this.rotationSpeed = rotationSpeed;
            initSpeed = speed;
            initPosition = new Vector2();
            returnBaseVelocity = new Vector2();
            currentPos = new Vector2();
            targetPos = new Vector2();
            damageCd = attackInterval;
        }

        @Override
        protected void initTail(int textureType, TextureRegion region) {
            // The textureType and region arguments are ignored. The tail comes from a pool, is
            // drawn below bullets, and is kept so it moves and is removed with this bullet.
            PictureTrail tail = Pools.obtain(PictureTrail.class);
            tail.setRegion(Assets.instance.game.findRegion("bullet30022_tail"));
            this.plane2Tail = tail;
            evolveContext.addPlayerBulletBelowAddObject(plane2Tail);
        }

        public void setInitPosition(float x, float y) {
            setPosition(x, y, 1);
            // The tail is null until initTail has run.
            if (plane2Tail != null) {
                plane2Tail.setPosition(x, y);
            }
            initPosition.set(x, y);
        }

        @Override
        public boolean touchAnother(BaseCollision another) {
            // The cooldown is shared across all targets. While it runs, no object can be touched;
            // doCollision restarts it after a hit.
            return cdTime <= 0;
        }

        public void start() {
            state = STATE_PATH;
            pathTracker = new PathTracker(null, path, initSpeed, 0, null);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (plane2Tail != null) {
                plane2Tail.setPosition(getX(1), getY(1));
            }
            // The countdown may end slightly below zero; touchAnother treats that as ready.
            if (cdTime > 0) {
                cdTime -= Math.max(0, delta);
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
        }

        @Override
        public boolean remove() {
            if (plane2Tail != null) {
                plane2Tail.remove();
            }
            return super.remove();
        }

        @Override
        public void lightDraw(Batch batch, float parentAlpha) {
            super.lightDraw(batch, parentAlpha);
            // The current blend functions are saved and restored after the additive (SRC_ALPHA,
            // ONE) glow. This keeps the glow's blend mode out of later draws.
            int tempSrcFunc = batch.getBlendSrcFunc();
            int tempDstFunc = batch.getBlendDstFunc();
            batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE);
            float centerX = getX(1);
            float centerY = getY(1);
            float originX = lightRegion.getRegionWidth() / 2f;
            float originY = lightRegion.getRegionHeight() / 2f;
            // The glow is centered on the bullet center and rotated about its own middle, using
            // the bullet's scale and rotation.
            batch.draw(lightRegion, centerX - originX, centerY - originY, originX, originY,
                    lightRegion.getRegionWidth(), lightRegion.getRegionHeight(),
                    getScaleX(), getScaleY(), rotation + rotationOffset);
            batch.setBlendFunction(tempSrcFunc, tempDstFunc);
        }

        @Override
        protected void updateMove(float delta) {
            switch (state) {
                case STATE_PATH:
                    updatePath(delta);
                    break;
                case STATE_RETURN:
                    updateReturn(delta);
                    break;
            }
        }

        private void updatePath(float delta) {
            // On the first path frame the actual center replaces the position from
            // setInitPosition, because path points are offsets from it.
            if (!initPositionDecided) {
                initPositionDecided = true;
                initPosition.set(getX(1), getY(1));
            }
            pathTracker.updatePosition(delta);
            setPosition(pathTracker.getPositionX() + initPosition.x, pathTracker.getPositionY() + initPosition.y, 1);

            // When the path ends, the last segment's heading sets the return's starting velocity
            // at initSpeed. updateReturn runs in the same frame, so the bullet does not pause.
            if (pathTracker.isEnded()) {
                state = STATE_RETURN;
                float currentRotation = getFinalRotation(path);
                returnBaseVelocity.x = initSpeed * MathUtils.cos(currentRotation);
                returnBaseVelocity.y = initSpeed * MathUtils.sin(currentRotation);
                updateReturn(delta);
            }
        }

        private void updateReturn(float delta) {
            // The carried speed is initSpeed minus homing speed, so total speed stays near
            // initSpeed while shifting toward homing. With initSpeed 600 and delta 0.1, the first
            // frame gives homing 150.07 and drift 449.93.
            moveToSpeed = Math.min(moveToSpeed + MOVE_TO_ACCEL * delta, initSpeed);
            returnBaseVelocity.setLength(Math.max(0, initSpeed - moveToSpeed));
            currentPos.set(getX(1), getY(1));
            currentPos.add(returnBaseVelocity.x * delta, returnBaseVelocity.y * delta);
            targetPos.set(trackObject.getX(1), trackObject.getY(1));

            float moveRange = moveToSpeed * delta;
            float dx = targetPos.x - currentPos.x;
            float dy = targetPos.y - currentPos.y;
            float distance2 = dx * dx + dy * dy;
            float distance = (float) Math.sqrt(distance2);
            // Squared distances are compared. If the target is within this frame's step, the
            // bullet snaps onto it; otherwise it moves one step along the unit direction. Division
            // happens only when the distance exceeds the step.
            if (distance2 <= moveRange * moveRange) {
                currentPos.set(targetPos);
            } else {
                currentPos.add(dx / distance * moveRange, dy / distance * moveRange);
            }
            setPosition(currentPos.x, currentPos.y, 1);

            // 移动足够小后，移除子弹
            if (Math.abs(currentPos.x - targetPos.x) < SMALL_ENOUGH
                    && Math.abs(currentPos.y - targetPos.y) < SMALL_ENOUGH) {
                // The check is per axis, so removal happens inside a 60 by 60 box around the
                // target center.
                removeBullet();
            }
        }

        private float getFinalRotation(float[] path) {
            int length = path.length;
            // Only the last two points are used, so the path needs at least four floats. Points
            // (0,0) then (0,10) give pi/2 radians, and the return starts heading straight up.
            float x1 = path[length - 4];
            float y1 = path[length - 3];
            float x2 = path[length - 2];
            float y2 = path[length - 1];
            return MathUtils.atan2(y2 - y1, x2 - x1);
        }

        @Override
        public void doCollision(BaseCollision another) {
            // A hit only starts the cooldown and does not remove the bullet. A hit during the
            // cooldown does not restart it.
            if (cdTime <= 0) {
                cdTime = damageCd;
            }
        }

        @Override
        public boolean inBigScreen() {
            // Passes a 700 margin to inScreenBounds.
            float sizeOffset = 700;
            return inScreenBounds(sizeOffset);
        }
    }
}
