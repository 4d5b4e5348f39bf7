/*
 * Runs a timed evolve skill that fires one special laser plus a set of ring guns from the player
 * plane, with every setting read from the extraInfo JSON. start() queues two Spine skeletons, the
 * laser body and its hit effect, for loading. Each act() call then polls until both are loaded,
 * builds the guns and blocks the plane's normal shooting. The guns fire until the configured
 * duration runs out, and stop() disposes them, unloads both assets and re-enables normal shooting.
 * act() returns true once the skill reaches STATE_STOPPED.
 */
package com.brivolix.skill;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.LaserBullet;
import com.brivolix.objects.playerBullet.PlayerLikeLaserBullet;
import com.brivolix.objects.playerObject.PlayerGun;
import com.brivolix.objects.playerObject.PlayerLaserGun;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * State moves only forward: STATE_INITED to STATE_LOADING_ANI in start(), to STATE_SHOOTING once
 * assets load, and to STATE_STOPPED in stop(); act() does nothing in the first and last states.
 */
public class Plane5Skill implements EvolveSkillManager.Skill {
    private static final int STATE_INITED = -1;
    private static final int STATE_LOADING_ANI = 0;
    private static final int STATE_SHOOTING = 1;
    private static final int STATE_STOPPED = 2;
    private static final String LASER_ANI_NAME = "plane_5_evolve_skill_laser.skel";
    private static final String SMALL_LASER_ANI_NAME = "plane_5_evolve_skill_laser_small.skel";

    private final FileHandle basePath;
    private final EvolveSkillManager.EvolveContext evolveContext;
    private final AssetManager assetManager;
    private final JsonValue extraInfo;
    private int state;
    private final String hitPath;
    private final String aniPath;
    private SkeletonData laserSkeleton;
    private SkeletonData hitSkeleton;
    /**
     * Null until assets finish loading, and reset to null in stop().
     */
    private Plane5LaserGun laserGun;
    private final Array<RingGun> ringGuns;
    /**
     * Shooting time in seconds; the JSON value is in milliseconds, so 3000 becomes 3f.
     */
    private final float duration;
    private float time;

    public Plane5Skill(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
        // Both skeleton paths are resolved under this folder of the first asset package.
        basePath = Assets.instance.getAssetPackagePath(0).child("standalone_animations/evolve_skill_animations");
        this.evolveContext = evolveContext;
        this.assetManager = evolveContext.getAssetManager();
        this.extraInfo = extraInfo;
        ringGuns = new Array<>();
        hitPath = getLaserHitPath(extraInfo);
        // Low-end configurations load the smaller laser skeleton; the hit skeleton is picked the
        // same way either way.
        if (Configuration.poor) {
            aniPath = basePath.child(SMALL_LASER_ANI_NAME).path();
        } else {
            aniPath = basePath.child(LASER_ANI_NAME).path();
        }
        duration = extraInfo.getFloat("duration") / 1000f;
        state = STATE_INITED;
    }

    /**
     * Picks the hit skeleton by the shape of the laser bullet's bean, so a bullet type whose shape
     * is 2 loads plane_5_evolve_skill_laser_hit_2.skel.
     */
    private String getLaserHitPath(JsonValue extraInfo) {
        JsonValue normalJson = extraInfo.get("laserBullet");
        int shape = Assets.instance.playerBulletBeans.get(normalJson.getInt("type")).getShape();
        return basePath.child("plane_5_evolve_skill_laser_hit_" + shape + ".skel").path();
    }

    @Override
    public boolean act(float delta) {
        switch (state) {
            case STATE_LOADING_ANI:
                actLoadingAni(delta);
                break;
            case STATE_SHOOTING:
                actShooting(delta);
                break;
        }
        return state == STATE_STOPPED;
    }

    /**
     * Every gun is told on each tick whether the context allows shooting, so the guns keep ticking
     * even while firing is blocked. Negative deltas are clamped to 0 so they cannot shorten the
     * elapsed time.
     */
    private void actShooting(float delta) {
        boolean canShoot = evolveContext.canShoot();
        laserGun.checkShoot(delta, canShoot);
        for (RingGun ringGun : ringGuns) {
            ringGun.checkShoot(delta, canShoot);
        }
        time += Math.max(delta, 0);
        if (time >= duration) {
            stop();
        }
    }

    /**
     * Waits for both skeletons, because the laser gun's bullets are built from laserSkeleton and
     * hitSkeleton. The timer starts at zero only here, so loading time does not count toward the
     * duration.
     */
    private void actLoadingAni(float delta) {
        if (isLoaded()) {
            laserSkeleton = assetManager.get(aniPath, SkeletonData.class);
            hitSkeleton = assetManager.get(hitPath, SkeletonData.class);
            PlayerPlane playerPlane = evolveContext.getPlayerPlane();
            JsonValue laserJson = extraInfo.get("laserBullet");
            float damageMultiplier = evolveContext.getDamageMultiplier();
            createLaserGun(playerPlane, laserJson, damageMultiplier);
            createRingGuns(playerPlane, damageMultiplier);

            time = 0f;
            playerPlane.setEvolveSkillPreventShoot(true);
            state = STATE_SHOOTING;
        }
    }

    private boolean isLoaded() {
        return assetManager.isLoaded(aniPath, SkeletonData.class)
                && assetManager.isLoaded(hitPath, SkeletonData.class);
    }

    /**
     * The JSON angle is shifted by 90 degrees, so an angle of 0 is passed on as 90. Level 1
     * becomes the string "1" through getLaserLevel, and that string is the animation name played
     * on the laser skeleton.
     */
    private void createLaserGun(PlayerPlane playerPlane, JsonValue laserJson, float damageMultiplier) {
        laserGun = new Plane5LaserGun(playerPlane,
                laserJson.getInt("type"),
                laserJson.getFloat("angle") + 90f,
                laserJson.getFloat("offsetX"),
                laserJson.getFloat("offsetY"),
                laserJson.getFloat("speedMultiple"),
                laserJson.getFloat("damageMultiple") * damageMultiplier,
                1,
                laserJson.getFloat("laserWidth"));
    }

    /**
     * Builds one RingGun per element of the ringBullets array; clearing first means ring guns from
     * an earlier call are not kept.
     */
    private void createRingGuns(PlayerPlane playerPlane, float damageMultiplier) {
        JsonValue ringsJson = extraInfo.get("ringBullets");
        ringGuns.clear();
        for (JsonValue single : ringsJson) {
            ringGuns.add(new RingGun(playerPlane,
                    single.getInt("type"),
                    single.getFloat("angle") + 90f,
                    single.getFloat("offsetX"),
                    single.getFloat("offsetY"),
                    single.getFloat("speedMultiple"),
                    single.getFloat("damageMultiple") * damageMultiplier));
        }
    }

    /**
     * Throws unless the skill is freshly constructed, so each instance can be started only once.
     */
    @Override
    public void start() {
        if (state != STATE_INITED) {
            throw new IllegalStateException("expecting state STATE_INITED, but got " + state);
        }
        assetManager.load(aniPath, SkeletonData.class);
        assetManager.load(hitPath, SkeletonData.class);
        state = STATE_LOADING_ANI;
    }

    /**
     * Can be called from actShooting when time runs out or from outside during loading; the null
     * check covers the case where the laser gun was never created.
     */
    @Override
    public void stop() {
        evolveContext.getPlayerPlane().setEvolveSkillPreventShoot(false);
        if (laserGun != null) {
            laserGun.dispose();
            laserGun = null;
        }
        for (RingGun ring : ringGuns) {
            ring.dispose();
        }
        ringGuns.clear();
        laserSkeleton = null;
        hitSkeleton = null;
        assetManager.unload(aniPath);
        assetManager.unload(hitPath);
        state = STATE_STOPPED;
    }

    /**
     * Laser gun whose bullets are drawn with this skill's own skeletons and whose width comes from
     * the JSON laserWidth instead of the bullet bean.
     */
    class Plane5LaserGun extends PlayerLaserGun {
        private float plane5LaserWidth;

        public Plane5LaserGun(BaseObject plane, int bulletId, float bulletAngle, float offsetX, float offsetY, float sizeMultiple, float damageMultiple, int level, float plane5LaserWidth) {
            super(plane, bulletId, bulletAngle, offsetX, offsetY, sizeMultiple, damageMultiple, level, false, false);
            this.plane5LaserWidth = plane5LaserWidth;
        }

        /**
         * Left empty, so nothing is set up here; getLaserWidth below supplies the width instead.
         */
        @Override
        protected void initLaserWidth(int bulletId, String level) {
        }

        /**
         * Uses the level string as the fire animation name and loops the hit skeleton's
         * "animation"; both skeletons must already be loaded, which actLoadingAni guarantees.
         */
        @Override
        protected LaserBullet createNormalLaser(String level) {
            BaseAnimation fireAnimation = new BaseAnimation(laserSkeleton);
            fireAnimation.setAnimation(0, level, true);
            BaseAnimation hitAnimation = new BaseAnimation(hitSkeleton);
            hitAnimation.setAnimation(0, "animation", true);
            return new Plane5LaserBullet(playerBulletBean.getShape(), level, fireAnimation, hitAnimation);
        }

        @Override
        protected String getLaserLevel(int bulletId, int level) {
            return Integer.toString(level);
        }

        @Override
        protected float getLaserWidth() {
            return plane5LaserWidth;
        }

    }

    /**
     * Laser bullet that reports a fixed clipping quad with corners at x -200 and 200 and y -50 and
     * 0.
     */
    static class Plane5LaserBullet extends LaserBullet {
        private float[] clippingVertices = new float[]{
                -200, -50,
                -200, 0,
                200, 0,
                200, -50};

        public Plane5LaserBullet(int shape, String level, BaseAnimation fireAni, BaseAnimation hitAni) {
            super(shape, level, fireAni, hitAni);
        }

        @Override
        public float[] getClippingVertices() {
            return clippingVertices;
        }

        private static BaseAnimation createFireAni() {
            BaseAnimation ani = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
            ani.setSkin("5");
            ani.setAnimation(0, "animation", true);
            return ani;
        }

        /**
         * Runs the base reset and then always throws an AssertionError.
         */
        @Override
        public void reset() {
            super.reset();
            throw new AssertionError("freeing Plane5LaserBullet");
        }
    }

    /**
     * Gun whose bullets grow or shrink over time. The three scale values come from the bean's
     * extra string split on ';', so "0.5;2;1" gives from 0.5, to 2 and a duration of 1.
     */
    public static class RingGun extends PlayerGun {
        //从哪个缩放比例开始, 到哪个缩放比例, 缩放时间
        private final float fromScale;
        private final float toScale;
        private final float scaleDuration;

        public RingGun(BaseObject plane, int bulletId, float bulletAngle, float offsetX, float offsetY, float sizeMultiple, float damageMultiple) {
            super(plane, bulletId, bulletAngle, offsetX, offsetY, sizeMultiple, damageMultiple);
            String[] items = playerBulletBean.getExtra().split(";");
            fromScale = Float.parseFloat(items[0]);
            toScale = Float.parseFloat(items[1]);
            scaleDuration = Float.parseFloat(items[2]);
        }

        @Override
        protected void postProcessBullet(Bullet bullet) {
            // Each bullet is cast to RingBullet, which matches the class set in initPool, and its
            // scale timer is restarted with this gun's values.
            super.postProcessBullet(bullet);
            ((RingBullet) bullet).setScaleInfo(fromScale, toScale, scaleDuration);
        }

        @Override
        protected void initPool() {
            bulletClazz = RingBullet.class;
        }
    }

    /**
     * Bullet that interpolates its scale linearly from fromScale to toScale over scaleDuration and
     * then holds at toScale.
     */
    public static class RingBullet extends PlayerLikeLaserBullet {
        private float fromScale;
        private float toScale;
        private float scaleDuration;
        private float scaleTime;

        @Override
        public void act(float delta) {
            super.act(delta);
            // Example: from 0.5, to 2, duration 1; after 0.5 seconds percent is 0.5 and the scale
            // is 1.25. After 1 second and later the clamp keeps it at 2.
            scaleTime += Math.max(0f, delta);
            float percent = MathUtils.clamp(scaleTime / scaleDuration, 0, 1);
            setScale(MathUtils.lerp(fromScale, toScale, percent));
        }

        /**
         * Must run each time a bullet is handed out, since it zeroes scaleTime and applies the
         * starting scale at once.
         */
        public void setScaleInfo(float fromScale, float toScale, float scaleDuration) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.scaleDuration = scaleDuration;
            scaleTime = 0;
            setScale(fromScale);
        }

        /**
         * Left empty, so the base class builds no scale animation of its own and act() drives the
         * scale alone.
         */
        @Override
        protected void initScaleAni() {
        }
    }

    public static class Factory implements EvolveSkillManager.Skill.Factory {
        @Override
        public EvolveSkillManager.Skill create(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
            return new Plane5Skill(evolveContext, extraInfo);
        }
    }
}
