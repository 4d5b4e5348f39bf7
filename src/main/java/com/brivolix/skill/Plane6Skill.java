/*
 * Runs an evolve skill that emits a series of expanding shock waves from the player plane, each
 * dealing one burst of area damage. The base class handles loading; here the effect factory's
 * assets are loaded and checked, and onLoaded creates waveCount waves staggered by interval. Each
 * wave records the plane's center when it appears, waits attackDelay, then moves a shared
 * placeholder bullet there and launches a polygon hit test whose callback applies that bullet's
 * damage. The skill stops once every wave has finished, and a debug actor can briefly outline the
 * damage polygon.
 */
package com.brivolix.skill;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.PolygonCallBack;
import com.brivolix.skill.effect.AniEffect;
import com.brivolix.skill.effect.AniEffectFactory;
import com.brivolix.skill.effect.Effect;
import com.brivolix.skill.effect.EffectFactory;
import com.brivolix.skill.effect.PicEffect;
import com.brivolix.skill.effect.PicEffectFactory;
import com.brivolix.utils.game.PolygonDrawUtils;

/**
 * Times read from JSON are in milliseconds and divided by 1000, so an interval of 500 means waves
 * start 0.5 seconds apart.
 */
public class Plane6Skill extends BaseLoadSkill implements PolygonCallBack {
    private final EvolveSkillManager.EvolveContext evolveContext;
    private final JsonValue extraInfo;
    private final int waveCount;
    private final float interval;
    private final float attackDelay;
    private final int level;
    private final float maxScale;
    private final EffectFactory effectFactory;
    private final Array<Wave> waves;
    private final BaseCollision bullet;
    private final PolygonRenderer renderer;

    Plane6Skill(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
        this.evolveContext = evolveContext;
        this.extraInfo = extraInfo;
        waveCount = extraInfo.getInt("waveCount");
        interval = extraInfo.getFloat("interval") / 1000f;
        attackDelay = extraInfo.getFloat("attackDelay") / 1000f;
        level = extraInfo.getInt("level");
        maxScale = extraInfo.getFloat("maxScale");

        waves = new Array<>(waveCount);

        effectFactory = createEffectFactory();
        float damage = extraInfo.getFloat("damage") * evolveContext.getDamageMultiplier();
        bullet = createPlaceholderBullet(extraInfo.getFloat("radius"), damage);
        renderer = new PolygonRenderer(bullet);
    }

    /**
     * Low-end configurations use a scaled picture and other configurations a Spine animation. The
     * picture's scale-up time is attackDelay, so it reaches maxScale as its wave deals damage.
     */
    private EffectFactory createEffectFactory() {
        if (Configuration.poor) {
            FileHandle path = Assets.instance.getAssetPackagePath(0).child("raw/evolve_skill");
            return new Plane6PicEffectFactory(evolveContext.getAssetManager(), path, maxScale, attackDelay);
        } else {
            FileHandle path = Assets.instance.getAssetPackagePath(0).child("standalone_animations");
            return new Plane6AniEffectFactory(evolveContext.getAssetManager(), path, level);
        }
    }

    /**
     * Builds a damage area from the bullet1 region and the JSON radius. Because entity is false,
     * it is a hit shape that every wave moves and reuses.
     */
    private Bullet createPlaceholderBullet(float radius, float damage) {
        TextureAtlas.AtlasRegion bulletRegion = Assets.instance.game.findRegion("bullet1");
        float[] vertices = Constant.createBoomArea(bulletRegion, radius);
        Polygon polygon = new Polygon(vertices);
        Bullet bullet = new Bullet(bulletRegion, polygon, CollideAssets.playerFire);
        bullet.initBullet(damage, 0, 0);
        bullet.entity = false;
        return bullet;
    }

    @Override
    protected boolean checkLoaded() {
        return effectFactory.checkLoaded();
    }

    @Override
    protected void load() {
        effectFactory.load();
    }

    @Override
    protected void dispose() {
        effectFactory.dispose();
    }

    /**
     * Wave i waits i * interval seconds, so with three waves and a 0.5 second interval they start
     * at 0, 0.5 and 1.0 seconds.
     */
    @Override
    protected void onLoaded() {
        evolveContext.addVisualObject(renderer);
        waves.clear();
        for (int i = 0; i < waveCount; ++i) {
            Effect effect = effectFactory.create();
            Wave wave = new Wave(effect, i * interval, attackDelay);
            wave.start();
            waves.add(wave);
        }
    }

    /**
     * Called for each object the launched polygon touches; each one collides with the shared
     * bullet and so takes its damage.
     */
    @Override
    public void callBack(BaseCollision baseCollision) {
        baseCollision.doCollision(bullet);
    }

    /**
     * Removes the renderer and every wave's effect actor even if waves are still running, then
     * hands over to the base class.
     */
    @Override
    public void stop() {
        renderer.remove();
        for (Wave wave : waves) {
            wave.stop();
        }
        super.stop();
    }

    /**
     * Waves share one bullet, so its position is set just before each launch; the renderer then
     * shows the polygon for 0.2 seconds.
     */
    private void dealDamage(Vector2 pos) {
        bullet.setPosition(pos.x, pos.y, Align.center);
        evolveContext.launchPolygon(this, bullet);
        renderer.showPolygon(0.2f);
    }

    /**
     * finished stays true only if every wave is finished; with waveCount 0 it stays true, so the
     * first call stops the skill.
     */
    @Override
    protected boolean realAct(float delta) {
        boolean finished = true;
        for (Wave wave : waves) {
            wave.act(delta);
            finished = finished && wave.isFinished();
        }
        if (finished) {
            stop();
        }
        return finished;
    }

    /**
     * A wave moves from delaying to started to attacked to finished, and deals damage exactly
     * once, on the step from started to attacked.
     */
    private class Wave {
        private static final int STATE_INITED = 0;
        private static final int STATE_DELAYING = 1;
        private static final int STATE_STARTED = 2;
        private static final int STATE_ATTACKED = 3;
        private static final int STATE_FINISHED = 4;

        private int state;
        private final Effect effect;
        private float time;
        private final float delay;
        private final float attackDelay;
        private final Vector2 pos;

        Wave(Effect effect, float delay, float attackDelay) {
            this.effect = effect;
            this.delay = delay;
            this.attackDelay = attackDelay;
            state = STATE_INITED;
            pos = new Vector2();
        }

        public void start() {
            time = 0;
            state = STATE_DELAYING;
        }

        /**
         * The plane's center is copied once when the effect appears, so the damage lands there
         * even if the plane moves during attackDelay. The timer restarts at 0 so attackDelay
         * counts from the effect's start.
         */
        private void act(float delta) {
            switch (state) {
                case STATE_DELAYING:
                    time += Math.max(delta, 0);
                    if (time >= delay) {
                        state = STATE_STARTED;
                        effect.start();
                        evolveContext.addVisualUnderObject(effect.getActor());
                        pos.x = evolveContext.getPlayerPlane().getX(Align.center);
                        pos.y = evolveContext.getPlayerPlane().getY(Align.center);
                        effect.setPos(pos.x, pos.y);
                        time = 0;
                    }
                    break;
                case STATE_STARTED:
                    time += Math.max(delta, 0);
                    if (time >= attackDelay) {
                        dealDamage(pos);
                        state = STATE_ATTACKED;
                    }
                    break;
                // The wave ends only when its effect reports finished, which can be well after the
                // damage.
                case STATE_ATTACKED:
                    if (effect.finished()) {
                        effect.getActor().remove();
                        state = STATE_FINISHED;
                    }
                    break;
            }
        }

        /**
         * Safe to call in any state; it skips the remaining steps, so a wave stopped early never
         * deals damage.
         */
        public void stop() {
            effect.getActor().remove();
            state = STATE_FINISHED;
        }

        public boolean isFinished() {
            return state == STATE_FINISHED;
        }
    }

    static class Plane6PicEffectFactory extends PicEffectFactory<Effect> {
        private final float maxScale;
        private final float duration;

        public Plane6PicEffectFactory(AssetManager assetManager, FileHandle basePath, float maxScale, float duration) {
            super(assetManager, basePath.child("plane_6_evolve_skill.webp").path());
            this.maxScale = maxScale;
            this.duration = duration;
        }

        @Override
        public Effect create() {
            Plane6PicEffect result = new Plane6PicEffect(texture);
            result.init(maxScale, duration);
            return result;
        }
    }

    /**
     * Picture effect that scales from 0.1 to the configured maximum, fades out over one second,
     * and only then reports finished.
     */
    static class Plane6PicEffect extends PicEffect {
        private static final float INIT_SCALE = 0.1f;
        private static final float FADE_OUT_DURATION = 1f;
        private float finalScale;
        private float duration;
        private boolean finished;

        public Plane6PicEffect(Texture texture) {
            super(texture);
            setOrigin(Align.center);
        }

        public void init(float maxScale, float duration) {
            finalScale = maxScale;
            this.duration = duration;
        }

        @Override
        public boolean finished() {
            return finished;
        }

        /**
         * Example: with a duration of 0.8, the scale-up ends at 0.8 seconds and finished turns
         * true about 1.8 seconds after start.
         */
        @Override
        public void start() {
            finished = false;
            setScale(INIT_SCALE);
            addAction(Actions.sequence(Actions.scaleTo(finalScale, finalScale, duration), Actions.fadeOut(FADE_OUT_DURATION),
                    Actions.run(() -> finished = true)));
        }
    }

    static class Plane6AniEffectFactory extends AniEffectFactory<Effect> {
        private final int level;

        public Plane6AniEffectFactory(AssetManager assetManager, FileHandle basePath, int level) {
            super(assetManager, basePath.child("evolve_skill_animations/plane_6_evolve_bowen.skel").path());
            this.level = level;
        }

        /**
         * The level from JSON, turned into a string, names the animation each effect plays.
         */
        @Override
        public Effect create() {
            return new AniEffect(skeletonData, Integer.toString(level));
        }
    }

    public static class Factory implements EvolveSkillManager.Skill.Factory {
        @Override
        public EvolveSkillManager.Skill create(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
            return new Plane6Skill(evolveContext, extraInfo);
        }
    }

    /**
     * Actor that draws the shared bullet's polygon only while the objectDebug flag is on and the
     * countdown set by showPolygon is above zero.
     */
    private static class PolygonRenderer extends Actor {
        private final BaseCollision bullet;
        private float time = 0f;

        public PolygonRenderer(BaseCollision bullet) {
            this.bullet = bullet;
        }

        /**
         * Counts down only while positive and ignores negative deltas, so the countdown stops
         * changing once the polygon display has run out.
         */
        @Override
        public void act(float delta) {
            super.act(delta);
            if (time > 0) {
                time -= Math.max(0, delta);
            }
        }

        public void showPolygon(float duration) {
            time = duration;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // The batch is ended for the polygon drawing and begun again so that later actors
            // still draw into an open batch.
            if (Configuration.objectDebug && time > 0) {
                batch.end();
                PolygonDrawUtils.debugDrawPolygon(batch, bullet.polygon);
                batch.begin();
            }
        }
    }
}
