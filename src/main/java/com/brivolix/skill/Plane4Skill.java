/*
 * Gives the player plane, for a fixed duration, guns that fire water bullets with animated tails.
 * The twelve tail frames are looked up once at construction and shared by every gun and bullet.
 * start builds one WaterTrackGun per config bullet entry, act lets them fire until the duration
 * passes, and stop disposes them. Each WaterTrackBullet does no steering for an initial delay
 * parsed from its extra string, then finds a target and turns toward it. After any collision it
 * stops steering, and it registers contact with each object at most once until reset.
 */
package com.brivolix.skill;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.bulletTail.PictureTrail;
import com.brivolix.objects.bulletTail.PicturesAniTrail;
import com.brivolix.objects.playerBullet.PlayerTrackBullet;
import com.brivolix.objects.playerObject.PlayerGun;
import com.brivolix.objects.playerObject.PlayerPlane;

import java.util.Iterator;
import java.util.Locale;

public class Plane4Skill implements EvolveSkillManager.Skill {
    public static final int REGION_COUNT = 12;
    private final EvolveSkillManager.EvolveContext evolveContext;
    private final TextureRegion[] regions;
    private final float duration;
    private final JsonValue extraInfo;
    private float time;
    private Array<WaterTrackGun> guns;

    Plane4Skill(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
        this.evolveContext = evolveContext;
        this.extraInfo = extraInfo;
        regions = findRegions();
        duration = extraInfo.getFloat("duration") / 1000;
    }

    private TextureRegion[] findRegions() {
        TextureRegion[] result = new TextureRegion[REGION_COUNT];
        for (int i = 0; i < REGION_COUNT; i++) {
            // %05d pads to five digits, e.g. i = 7 gives "plane_4_evolve_skill_00007". Locale.US
            // keeps the digits ASCII whatever the default locale.
            String name = String.format(Locale.US, "plane_4_evolve_skill_%05d", i);
            TextureRegion textureRegion = Assets.instance.game.findRegion(name);
            result[i] = textureRegion;
        }
        return result;
    }

    @Override
    public boolean act(float delta) {
        // canShoot is queried anew for each gun on every frame.
        for (WaterTrackGun gun : guns) {
            gun.checkShoot(delta, evolveContext.canShoot());
        }
        // Negative deltas are ignored, and stop runs on the frame the duration is reached.
        time += Math.max(0, delta);
        if (time >= duration) {
            stop();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void start() {
        time = 0;
        JsonValue bullets = extraInfo.get("bullets");
        // A new gun list sized to the config entries is built on each start.
        guns = new Array<>(bullets.size);
        PlayerPlane playerPlane = evolveContext.getPlayerPlane();
        Iterator<JsonValue> it = bullets.iterator();
        while (it.hasNext()) {
            JsonValue bullet = it.next();
            guns.add(new WaterTrackGun(
                    playerPlane,
                    bullet.getInt("type"),
                    90f + bullet.getFloat("angle"),
                    bullet.getFloat("offsetX"),
                    bullet.getFloat("offsetY"),
                    bullet.getFloat("speedMultiple"),
                    bullet.getFloat("damageMultiple") * evolveContext.getDamageMultiplier(),
                    regions));
        }
    }

    @Override
    public void stop() {
        // Guns are disposed but stay in the list until the next start replaces it.
        for (WaterTrackGun gun : guns) {
            gun.dispose();
        }
    }

    public static class Factory implements EvolveSkillManager.Skill.Factory {
        @Override
        public EvolveSkillManager.Skill create(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
            return new Plane4Skill(evolveContext, extraInfo);
        }
    }

    private static class WaterTrackGun extends PlayerGun {
        private final TextureRegion[] regions;

        public WaterTrackGun(BaseObject baseObject, int bulletType, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple, TextureRegion[] regions) {
            super(baseObject, bulletType, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            this.regions = regions;
        }

        @Override
        protected void initPool() {
            // postProcessBullet casts each bullet to WaterTrackBullet, which relies on the class
            // set here.
            bulletClazz = WaterTrackBullet.class;
        }

        @Override
        protected void shootAni(BaseObject player, float x, float y, float shootAngle) {
            //noop
        }

        @Override
        protected void postProcessBullet(Bullet bullet) {
            super.postProcessBullet(bullet);
            WaterTrackBullet trackBullet = (WaterTrackBullet) bullet;
            // Every bullet's tail gets the same shared frame array.
            trackBullet.setTailRegions(regions);
        }
    }

    public static class WaterTrackBullet extends PlayerTrackBullet {

        //状态
        private static final int STATE_INIT_STRAIGHT_MOVING = 0; //初始直线移动
        private static final int STATE_TRACK = 1; //跟踪
        private static final int STATE_EXIT_STRAIGHT_MOVING = 2; //直线飞出
        private int state;
        /**
         * Compared against time summed from frame deltas, so it is in seconds.
         */
        private float initStraightMovingDuration; //刚出现时直线飞行时间
        private float time;
        /**
         * Holds the objects this bullet has already touched; reset empties it.
         */
        private ObjectSet<BaseCollision> noCollideArray = new ObjectSet<>();

        WaterTrackBullet() {
            noDrawTexture = true;
        }

        private void initTailInternal(TextureRegion textureRegion) {
            // Each tail frame lasts 0.1 second.
            PicturesAniTrail picturesAniTrail = Pools.obtain(PicturesAniTrail.class);
            picturesAniTrail.setFrameDuration(0.1f);
            this.tail = picturesAniTrail;
            // The tail is placed one region width behind, e.g. a 40-pixel-wide region gives -40.
            tailOffset = -textureRegion.getRegionWidth();
        }

        @Override
        public void initRegion(TextureRegion textureRegion, int textureType) {
            // The tail is created before base initialization runs.
            initTailInternal(textureRegion);
            super.initRegion(textureRegion, textureType);
        }

        @Override
        public void initBullet(float damage, float speed, float delay) {
            super.initBullet(damage, speed, delay);
            // Every initBullet restarts the no-steering phase and its timer.
            this.state = STATE_INIT_STRAIGHT_MOVING;
            time = 0;
        }

        @Override
        public void initExtra(String extra) {
            setMaxTrackCount(0);
            try {
                // "0.4" gives 0.4 second without steering; text that is not a number falls back to
                // 1 second.
                initStraightMovingDuration = Float.parseFloat(extra);
            } catch (NumberFormatException e) {
                initStraightMovingDuration = 1f;
            }
        }

        @Override
        public boolean touchAnother(BaseCollision another) {
            // The first touch of an object records it and defers to the base check. Any later
            // touch of it returns false, so each object is touched at most once per bullet until
            // reset.
            if (noCollideArray.contains(another)) {
                return false;
            } else {
                noCollideArray.add(another);
                return super.touchAnother(another);
            }
        }

        @Override
        protected void actTrack(float delta) {
            time += Math.max(0, delta);
            switch (state) {
                case STATE_INIT_STRAIGHT_MOVING:
                    // The comparison is strict, so with a 0.5 delay the switch happens on the
                    // first frame where time passes 0.5. The target search starts from the
                    // bullet's current center.
                    if (time > initStraightMovingDuration) {
                        findObject(getX(1), getY(1));
                        state = STATE_TRACK;
                    }
                    break;
                // The exit state has no case, so after a collision the bullet stops turning.
                case STATE_TRACK:
                    turnToTarget(delta);
                    break;
            }
        }

        @Override
        public void doCollision(BaseCollision another) {
            // Any collision ends tracking, whatever the state was.
            state = STATE_EXIT_STRAIGHT_MOVING;
        }

        @Override
        public void reset() {
            super.reset();
            // Clearing the set lets the bullet touch the same objects again after reset.
            noCollideArray.clear();
        }

        public void setTailRegions(TextureRegion[] tailRegions) {
            // Frames are applied only when the tail is a PicturesAniTrail, the type
            // initTailInternal creates.
            if (tail != null) {
                if (tail instanceof PicturesAniTrail) {
                    ((PicturesAniTrail) tail).setRegions(tailRegions);
                }
            }
        }

        public void initExpandTail() {
            if (tail != null) {
                boolean isPictureTrail = tail instanceof PictureTrail;
            }
        }
    }
}
