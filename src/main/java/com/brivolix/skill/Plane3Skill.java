/*
 * Deploys drones for a fixed duration. start creates one Drone per config entry at the player
 * plane's center and registers each with the context. Each drone eases to its configured
 * destination over droneMoveDuration. Once there, it turns toward the closest object from
 * findClosestObject and lets its guns fire. act only counts time; on expiry, stop disposes each
 * drone's guns and removes the drone from the context.
 */
package com.brivolix.skill;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerObject.PlayerGun;
import com.brivolix.objects.playerObject.PlayerPlane;

import java.util.Iterator;

public class Plane3Skill implements EvolveSkillManager.Skill {
    private final EvolveSkillManager.EvolveContext evolveContext;
    private final JsonValue extraInfo;
    private final float duration;
    private float time;
    private final float moveDuration;
    private final Array<Drone> drones;

    public Plane3Skill(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
        this.evolveContext = evolveContext;
        this.extraInfo = extraInfo;
        // Both config times are milliseconds converted to seconds.
        duration = extraInfo.getFloat("duration") / 1000;
        moveDuration = extraInfo.getFloat("droneMoveDuration") / 1000;

        drones = new Array<>();
    }

    @Override
    public boolean act(float delta) {
        // Negative deltas are ignored, so the timer never runs backward.
        time += Math.max(delta, 0);
        if (time >= duration) {
            // stop runs before true is returned, so the drones are gone on the finishing frame.
            stop();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void start() {
        time = 0;
        PlayerPlane playerPlane = evolveContext.getPlayerPlane();
        // The start point is the plane center captured once. Drones do not follow later plane
        // movement.
        float fromX = playerPlane.getX(1);
        float fromY = playerPlane.getY(1);
        float damageMultiplier = evolveContext.getDamageMultiplier();

        // 创建无人机
        JsonValue jsonDrones = extraInfo.get("drones");
        Iterator<JsonValue> it = jsonDrones.iterator();
        while (it.hasNext()) {
            JsonValue jsonDrone = it.next();
            // level selects the drone sprite, e.g. level 2 uses region
            // "plane_3_evolve_skill_drone_lv2".
            int level = jsonDrone.getInt("level");
            Drone drone = new Drone(level, evolveContext);
            drone.init(fromX, fromY, moveDuration, damageMultiplier, jsonDrone);
            drones.add(drone);
            evolveContext.addOtherPlayerObjects(drone);
        }
    }

    @Override
    public void stop() {
        // Each drone disposes its guns and removes itself from the context before the list is
        // cleared.
        for (Drone drone : drones) {
            drone.stop();
        }
        drones.clear();
    }

    public static class Factory implements EvolveSkillManager.Skill.Factory {
        @Override
        public EvolveSkillManager.Skill create(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
            return new Plane3Skill(evolveContext, extraInfo);
        }
    }

    static class Drone extends BaseCollision {
        private final EvolveSkillManager.EvolveContext evolveContext;
        private final Vector2 destPosition = new Vector2();
        private final Vector2 initPosition = new Vector2();
        private float moveDuration;
        private float moveTime;
        private boolean moving;
        private final Array<PlayerGun> guns = new Array<>();
        private BaseCollision trackingObject;

        /**
         * @param level         等级
         */
        public Drone(int level, EvolveSkillManager.EvolveContext evolveContext) {
            // The drone's sprite is chosen by level and it uses the playerDrone collision set.
            super(Assets.instance.game.findRegion("plane_3_evolve_skill_drone_lv" + level), CollideAssets.playerDrone);
            this.evolveContext = evolveContext;
        }

        public void init(float fromX, float fromY, float moveDuration, float damageMultiplier, JsonValue jsonDrone) {
            // Puts the drone in its moving phase, timed from zero.
            moving = true;
            moveTime = 0;
            this.moveDuration = moveDuration;
            initPosition.set(fromX, fromY);
            // The destination is used directly as a position, not as an offset from the start
            // point.
            destPosition.set(jsonDrone.getFloat("destX"), jsonDrone.getFloat("destY"));

            // 创建子弹枪
            JsonValue guns = jsonDrone.get("bullets");
            Iterator<JsonValue> it = guns.iterator();
            while (it.hasNext()) {
                JsonValue jsonBullet = it.next();
                // Gun offsets are relative to the drone. The angle is offset by 90 and damage is
                // scaled by the skill's multiplier.
                RotatePlayerGun gun = new RotatePlayerGun(this,
                        jsonBullet.getInt("type"),
                        jsonBullet.getFloat("angle") + 90,
                        jsonBullet.getFloat("offsetX"),
                        jsonBullet.getFloat("offsetY"),
                        jsonBullet.getFloat("speedMultiple"),
                        jsonBullet.getFloat("damageMultiple") * damageMultiplier);
                this.guns.add(gun);
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (moving) {
                moveTime += Math.max(delta, 0);
                // Clamping moveTime puts the last moving frame exactly on the destination and ends
                // the moving phase.
                if (moveTime >= moveDuration) {
                    moveTime = moveDuration;
                    moving = false;
                }
                Interpolation interpolation = Interpolation.pow2Out;
                // pow2Out applies 1-(1-a)^2, so half the move time covers 0.75 of the distance and
                // the drone slows as it arrives.
                float t = interpolation.apply(MathUtils.clamp(moveTime / moveDuration, 0, 1));
                setPosition(
                        MathUtils.lerp(initPosition.x, destPosition.x, t),
                        MathUtils.lerp(initPosition.y, destPosition.y, t),
                        1);
            } else {
                // Drones aim and fire only after arriving. canShoot is read once per frame for all
                // guns.
                trackRotation();

                boolean canShoot = evolveContext.canShoot();
                for (PlayerGun gun : guns) {
                    gun.checkShoot(delta, canShoot);
                }
            }
        }

        private void trackRotation() {
            float centerX = getX(1);
            float centerY = getY(1);
            // A new target is looked up only when there is none or the current one is no longer
            // alive. A closer object does not replace a live target.
            if (trackingObject == null || !trackingObject.alive) {
                trackingObject = evolveContext.findClosestObject(
                        centerX,
                        centerY,
                        CollideAssets.playerBullet,
                        null);
            }
            if (trackingObject != null && trackingObject.alive) {
                float targetX = trackingObject.getX(1);
                float targetY = trackingObject.getY(1);
                // atan2 gives radians, converted to degrees minus 90. A target directly above
                // gives rotation 0; one directly left gives 90.
                float radius = MathUtils.atan2(targetY - centerY, targetX - centerX);
                setRotation(radius * MathUtils.radDeg - 90);
            }
        }

        /**
         * Guns are disposed before the drone leaves the context, so none are left behind.
         */
        public void stop() {
            for (PlayerGun gun : guns) {
                gun.dispose();
            }
            guns.clear();
            evolveContext.removeObject(this);
        }
    }

    /**
     * 子弹射出方向随 Drone 进行旋转
     */
    public static class RotatePlayerGun extends PlayerGun {
        public RotatePlayerGun(BaseObject baseObject, int type, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple) {
            super(baseObject, type, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        }

        @Override
        protected float getAngle() {
            // The owner's current rotation is added each time the angle is read. A config angle of
            // 0 becomes 90, and with the drone rotated 30 it fires at 120.
            return super.getAngle() + baseObject.getRotation();
        }
    }
}
