/*
 * Shows a series of fire effects across the screen in rows that alternate between the left and
 * right edges, as a static texture with fades when Configuration.poor is set and as a Spine
 * animation otherwise. Each Fire waits for its delay, adds its effect to the context, and while
 * the effect is showing deals damage every interval seconds, either by copying the effect's
 * current shape into the shared bullet and launching it, or by hitting every matching object. The
 * type setting sets the rounds: one pass up the rows, a return pass down from type 2, and from
 * type 3 a final round of every row at once, in which only row 0 deals full-screen damage. realAct
 * advances every fire each frame and stops the skill once all are finished.
 */
package com.brivolix.skill;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.PolygonCallBack;
import com.brivolix.objects.baseObject.PolygonWithBoundingBox;
import com.brivolix.objects.playerBullet.PlayerBullet;
import com.brivolix.skill.effect.AniEffect;
import com.brivolix.skill.effect.AniEffectFactory;
import com.brivolix.skill.effect.Effect;
import com.brivolix.skill.effect.EffectFactory;
import com.brivolix.skill.effect.PicEffect;
import com.brivolix.skill.effect.PicEffectFactory;

public class Plane8Skill extends BaseLoadSkill {
    private final JsonValue extraInfo;
    private final EvolveSkillManager.EvolveContext evolveContext;
    private final EffectFactory<Plane8Effect> effectFactory;
    private final float interval;
    private final float damage;
    private final float showInterval;
    private final float deltaY;
    private final int fireCount;
    private final int type;
    private final float startY;
    private final Array<Fire> fires;
    private final PlayerBullet bullet;
    private final PolygonCallBack polygonCallback;

    public Plane8Skill(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
        this.evolveContext = evolveContext;
        this.extraInfo = extraInfo;
        this.effectFactory = createEffectFactory(evolveContext.getAssetManager());
        // interval and showInterval are given in milliseconds and kept in seconds, e.g. 500
        // becomes 0.5.
        interval = extraInfo.getFloat("interval") / 1000f;
        // Damage is scaled by the context multiplier once, when the skill is built.
        damage = extraInfo.getFloat("damage") * evolveContext.getDamageMultiplier();
        showInterval = extraInfo.getFloat("showInterval") / 1000f;
        deltaY = extraInfo.getFloat("deltaY");
        fireCount = extraInfo.getInt("fireCount");
        type = extraInfo.getInt("type");
        startY = extraInfo.getFloat("startY");
        fires = new Array<>();
        // One bullet is shared by every fire; its polygon is overwritten just before each launch.
        bullet = createBullet(damage);
        polygonCallback = otherObject -> otherObject.doCollision(bullet);
    }

    private PlayerBullet createBullet(float damage) {
        PlayerBullet bullet = new PlayerBullet();
        bullet.initBullet(damage, 0, 0);
        // Hits also apply the burning debuff for Constant.DEBUFF_BURN_TIME.
        bullet.setBurning(true, Constant.DEBUFF_BURN_TIME);
        bullet.entity = false;
        return bullet;
    }

    private EffectFactory<Plane8Effect> createEffectFactory(AssetManager assetManager) {
        final EffectFactory<Plane8Effect> effectFactory;
        // The poor setting loads a single texture from raw/, and the other setting loads a
        // skeleton from standalone_animations/.
        if (Configuration.poor) {
            FileHandle picPath = Assets.instance.getAssetPackagePath(0).child("raw/");
            effectFactory = new Plane8PicEffectFactory(assetManager, picPath);
        } else {
            FileHandle picPath = Assets.instance.getAssetPackagePath(0).child("standalone_animations/");
            effectFactory = new Plane8AniEffectFactory(assetManager, picPath);
        }
        return effectFactory;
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

    @Override
    public void stop() {
        // Every fire is stopped, including those still waiting, which removes its actor.
        for (Fire fire : fires) {
            fire.stop();
        }
        super.stop();
    }

    @Override
    protected void onLoaded() {
        // Marks which fire in the final round deals the full-screen damage.
        int firstX = 0;
        float delay = 0f;
        // First pass, bottom row to top; with fireCount 4 and showInterval 0.2 the delays are 0,
        // 0.2, 0.4 and 0.6, leaving delay at 0.8.
        for (int i = 0; i < fireCount; i++) {
            createFire(delay, i, 0);
            delay += showInterval;
        }

        //类型小于2时只有一轮
        if (type < 2) {
            return;
        }

        // The return pass starts at fireCount - 2 so the top row is not repeated; continuing the
        // example, rows 2, 1 and 0 show at 0.8, 1.0 and 1.2, leaving delay at 1.4.
        for (int i = fireCount - 2; i >= 0; i--) {
            createFire(delay, i, 0);
            delay += showInterval;
        }

        //类型小于3时没有全屏伤害的一轮
        if (type < 3) {
            return;
        }

        // The full-screen round waits one effect duration past the return pass; with the texture
        // effect's 1.7 s that gives 1.4 + 1.7 = 3.1 s, and every row shows together.
        float fullScreenDelay = fires.first().getEffectDuration() + delay;
        for (int i = 0; i < fireCount; i++) {
            // Only row firstX hits the full screen; the other rows in this round are visual only.
            createFire(fullScreenDelay, i, i == firstX ? Fire.DAMAGE_TYPE_FULLSCREEN : Fire.DAMAGE_TYPE_NONE);
        }
    }

    private void createFire(float delay, int i, int damageType) {
        Plane8Effect effect = effectFactory.create();
        Fire fire = new Fire(effect, delay, interval, damageType);
        // Even rows sit at the left edge unflipped and odd rows at the right edge flipped; with
        // startY 300 and deltaY 150, row 3 is at y 750 on the right.
        if (i % 2 == 0) {
            fire.setPosition(0, startY + i * deltaY);
            fire.setFlipX(false);
        } else {
            fire.setPosition(Constant.BASE_WIDTH, startY + i * deltaY);
            fire.setFlipX(true);
        }
        fire.start();
        fires.add(fire);
    }

    @Override
    protected boolean realAct(float delta) {
        boolean allFinished = true;
        // Every fire is advanced each frame without an early exit, so the state of all of them is
        // checked.
        for (Fire fire : fires) {
            fire.act(delta);
            if (!fire.finished()) {
                allFinished = false;
            }
        }
        if (allFinished) {
            stop();
        }
        // True only on the frame in which stop was called.
        return allFinished;
    }

    public static class Factory implements EvolveSkillManager.Skill.Factory {
        @Override
        public EvolveSkillManager.Skill create(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
            return new Plane8Skill(evolveContext, extraInfo);
        }
    }

    private static class Plane8PicEffectFactory extends PicEffectFactory<Plane8Effect> {

        public Plane8PicEffectFactory(AssetManager assetManager, FileHandle picPath) {
            super(assetManager, picPath.child("evolve_skill/plane_8_evolve_skill_fire.webp").path());
        }

        @Override
        public Plane8Effect create() {
            return new Plane8PicEffect(texture);
        }
    }

    private static class Plane8AniEffectFactory extends AniEffectFactory<Plane8Effect> {
        public Plane8AniEffectFactory(AssetManager assetManager, FileHandle picPath) {
            super(assetManager, picPath.child("evolve_skill_animations/plane_8_evolve_penfa.skel").path());
        }

        @Override
        public Plane8Effect create() {
            return new Plane8AniEffect(skeletonData, "animation");
        }
    }

    /**
     * setPolygon copies the effect's current hit shape into the bullet and returns false when
     * there is none, in which case no hit is launched.
     */
    private interface Plane8Effect extends Effect {
        boolean setPolygon(PolygonWithBoundingBox bullet);

        void setFlipX(boolean flipX);

        float getDuration();
    }

    private class Fire {
        private static final int STATE_INITED = 0;
        private static final int STATE_DELAY = 1;
        private static final int STATE_SHOWING = 2;
        private static final int STATE_FINISHED = 3;
        /**
         * Used by the first two passes, which hit only what the effect's shape covers.
         */
        public static final int DAMAGE_TYPE_SHAPE = 0;
        /**
         * 全屏伤害，即第三类攻击
         */
        public static final int DAMAGE_TYPE_FULLSCREEN = 1;
        /**
         * 不伤害
         */
        public static final int DAMAGE_TYPE_NONE = 2;
        private final Plane8Effect effect;
        private final float interval;
        private final float delay;
        private final int damageType;
        private float time;
        private int state;

        Fire(Plane8Effect effect, float delay, float interval, int damageType) {
            this.effect = effect;
            this.interval = interval;
            this.delay = delay;
            state = STATE_INITED;
            this.damageType = damageType;
        }

        public void start() {
            // Starts the effect and resets the timer for the delay phase; the effect is started
            // again when it becomes visible.
            effect.start();
            time = 0f;
            state = STATE_DELAY;
        }

        public void act(float delta) {
            switch (state) {
                case STATE_DELAY:
                    actDelay(delta);
                    break;
                case STATE_SHOWING:
                    actShowing(delta);
                    break;
            }
        }

        private void actShowing(float delta) {
            // The first hit lands a full interval after the fire appears, e.g. 0.5 s after it
            // shows when interval is 0.5.
            time += Math.max(delta, 0f);
            if (time >= interval) {
                time = time % interval;
                damage();
            }
            // Checked after the damage step, so the final frame can still hit before the actor is
            // removed.
            if (effect.finished()) {
                effect.getActor().remove();
                state = STATE_FINISHED;
            }
        }

        public void stop() {
            // Can be called from any state; the fire is finished afterwards.
            effect.getActor().remove();
            state = STATE_FINISHED;
        }

        public boolean finished() {
            return state == STATE_FINISHED;
        }

        private void actDelay(float delta) {
            time += Math.max(delta, 0f);
            // A delay of 0 shows the fire on its first act.
            if (time >= delay) {
                time = 0f;
                // Restarting here makes the effect's timeline begin when it is added to the
                // screen, not when the fire was created.
                effect.start();
                evolveContext.addVisualObject(effect.getActor());
                state = STATE_SHOWING;
            }
        }

        private void damage() {
            switch (damageType) {
                case DAMAGE_TYPE_SHAPE:
                    damageShape();
                    break;
                case DAMAGE_TYPE_FULLSCREEN:
                    damageFullScreen();
                    break;
            }
        }

        private void damageShape() {
            // The effect has no usable shape this frame, so this tick deals no damage.
            if (!effect.setPolygon(bullet.polygon)) {
                return;
            }
            evolveContext.launchPolygon(polygonCallback, bullet);
        }

        private void damageFullScreen() {
            // Filters every context object: it must be touchable and alive, its fear mask must
            // share a bit with the bullet's type, and its type must share a bit with the bullet's
            // fear mask; e.g. fear 0b0110 against type 0b0010 passes.
            for (BaseCollision collision : evolveContext.getObjects()) {
                if (!collision.canTouch) {
                    continue;
                }
                if (!collision.alive) {
                    continue;
                }
                if ((collision.collideType.getFear() & bullet.collideType.getType()) == 0) {
                    continue;
                }
                if ((collision.collideType.getType() & bullet.collideType.getFear()) == 0) {
                    continue;
                }
                collision.doCollision(bullet);
            }
        }

        public void setPosition(float x, float y) {
            effect.setPos(x, y);
        }

        public void setFlipX(boolean flip) {
            effect.setFlipX(flip);
        }

        public float getEffectDuration() {
            return effect.getDuration();
        }
    }

    private static class Plane8PicEffect extends PicEffect implements Plane8Effect {
        private boolean finished = false;
        private final Polygon polygon;

        public Plane8PicEffect(Texture texture) {
            super(texture);
            // The origin sits at x 60 and at the vertical centre, and setPos places this point on
            // the requested position.
            setOrigin(60, texture.getHeight() / 2.0f);
            // The hit rectangle in texture-local coordinates: x 64 to 689, y 85 to 172.
            polygon = new Polygon(new float[]{64, 85, 689, 85, 689, 172, 64, 172});
            // The polygon shares the sprite's origin, so a scale of -1 mirrors both around the
            // same point.
            polygon.setOrigin(originX, originY);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
        }

        @Override
        public void setPos(float x, float y) {
            // Subtracting the origin puts it on (x, y); with a texture 256 high, (0, 300) places
            // the actor at (-60, 172).
            setPosition(x - originX, y - originY);
            polygon.setPosition(x - originX, y - originY);
        }

        @Override
        public boolean setPolygon(PolygonWithBoundingBox bullet) {
            // The transformed vertices include position, origin and scale, so a flipped fire hits
            // the mirrored area.
            bullet.setVertices(polygon.getTransformedVertices());
            return true;
        }

        @Override
        public void setFlipX(boolean flip) {
            setScaleX(flip ? -1f : 1f);
            polygon.setScale(flip ? -1f : 1f, 1f);
        }

        @Override
        public boolean finished() {
            return finished;
        }

        @Override
        public void start() {
            super.start();
            // Starts transparent, then fades in for 0.2 s, holds for 0.7 s and fades out for 0.8
            // s, 1.7 s in all, before it is flagged finished.
            setColor(1f, 1f, 1f, 0f);
            addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(0.7f), Actions.fadeOut(0.8f), Actions.run(() -> finished = true)));
        }

        @Override
        public float getDuration() {
            // Equals the fade sequence in start; the full-screen round's delay depends on it.
            return 1.7f;
        }
    }

    private static class Plane8AniEffect extends AniEffect implements Plane8Effect {
        private final Slot collisionSlot;
        private float[] vertices = new float[0];

        public Plane8AniEffect(SkeletonData skeletonData, String animationName) {
            super(skeletonData, animationName);
            // The "pzt" slot supplies the hit box while the animation plays.
            collisionSlot = skeleton.findSlot("pzt");
        }

        @Override
        public boolean setPolygon(PolygonWithBoundingBox bullet) {
            final Attachment attachment = collisionSlot.getAttachment();
            if (attachment instanceof BoundingBoxAttachment) {
                BoundingBoxAttachment boundingBoxAttachment = (BoundingBoxAttachment) attachment;
                //noinspection Duplicates
                if (boundingBoxAttachment.getWorldVerticesLength() != vertices.length) {
                    vertices = new float[boundingBoxAttachment.getWorldVerticesLength()];
                }
                boundingBoxAttachment.computeWorldVertices(collisionSlot, 0, vertices.length, vertices, 0, 2);
                bullet.setVertices(vertices);
                return true;
            }
            return false;
        }

        @Override
        public void setFlipX(boolean flip) {
            // Flips only horizontally, mirroring the skeleton for right-edge rows.
            setFlip(flip, false);
        }

        @Override
        public float getDuration() {
            // Uses the same clip name the factory passes when it creates this effect.
            return getAnimationDuration("animation");
        }
    }
}
