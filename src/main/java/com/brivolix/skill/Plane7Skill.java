/*
 * Loads a Spine skeleton, picking a smaller file when Configuration.poor is set, and once it is
 * loaded builds a Plane7Animation centred horizontally at Constant.BASE_WIDTH / 2. The animation
 * plays an intro clip, then rises from minY to maxY at the configured speed, reverses and descends
 * back to minY, where it marks itself finished. While it moves, the skeleton's bounding-box slots
 * are copied into PlayerBullet polygons every frame, and every interval seconds each polygon is
 * launched at enemies through the EvolveContext. realAct polls isEnded and calls stop, which
 * removes the actor from the stage. onLoaded reads the SkeletonData from the AssetManager, so it
 * must only run after the load has completed.
 */
package com.brivolix.skill;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.PolygonCallBack;
import com.brivolix.objects.playerBullet.PlayerBullet;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class Plane7Skill extends BaseLoadSkill {
    /**
     * Resolved once per instance from asset package 0; getAniPath reads it, so the field
     * initializer must run before the constructor body calls getAniPath.
     */
    private final FileHandle basePath = Assets.instance.getAssetPackagePath(0).child("standalone_animations/");
    private final String aniPath;
    private final AssetManager assetManager;
    private final JsonValue extraInfo;
    private final EvolveSkillManager.EvolveContext evolveContext;
    private Plane7Animation animation;

    Plane7Skill(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
        this.evolveContext = evolveContext;
        this.extraInfo = extraInfo;
        this.assetManager = evolveContext.getAssetManager();
        // The path is computed once and reused as the AssetManager key by load, checkLoaded, get
        // and unload, so the unload always matches what was loaded.
        aniPath = getAniPath();
    }

    private String getAniPath() {
        final String aniPath;
        if (Configuration.poor) {
            aniPath = basePath.child("evolve_skill_animations/plane_7_evolve_skill_ani_small.skel").path();
        } else {
            aniPath = basePath.child("evolve_skill_animations/plane_7_evolve_skill_ani.skel").path();
        }
        return aniPath;
    }

    @Override
    protected boolean checkLoaded() {
        return assetManager.isLoaded(aniPath, SkeletonData.class);
    }

    @Override
    protected void load() {
        assetManager.load(aniPath, SkeletonData.class);
    }

    @Override
    protected void dispose() {
        assetManager.unload(aniPath);
    }

    @Override
    protected void onLoaded() {
        // AssetManager.get throws if the asset is not loaded yet, so this relies on checkLoaded
        // having returned true.
        SkeletonData skeletonData = assetManager.get(aniPath, SkeletonData.class);
        // extraInfo must hold skillLevel, speed, damage, interval (in milliseconds), maxY and
        // minY; for example interval 250 becomes 0.25 s, and damage 10 with a multiplier of 1.5
        // becomes 15 per hit.
        final int skillLevel = extraInfo.getInt("skillLevel");
        animation = new Plane7Animation(evolveContext, skeletonData, skillLevel);
        animation.setX(Constant.BASE_WIDTH / 2.0f);
        animation.start(extraInfo.getFloat("speed"), extraInfo.getFloat("damage") * evolveContext.getDamageMultiplier(), extraInfo.getFloat("interval") / 1000f, extraInfo.getFloat("maxY"), extraInfo.getFloat("minY"));
        evolveContext.addAnimation(animation);
    }

    @Override
    public void stop() {
        // animation is still null if the skill is stopped before onLoaded has run.
        if (animation != null) {
            animation.remove();
        }
        super.stop();
    }

    @Override
    protected boolean realAct(float delta) {
        // animation is assigned in onLoaded, so this must only run after loading; it returns true
        // on the frame the skill stops itself.
        if (animation.isEnded()) {
            stop();
            return true;
        }
        return false;
    }

    public static class Factory implements EvolveSkillManager.Skill.Factory {
        @Override
        public EvolveSkillManager.Skill create(EvolveSkillManager.EvolveContext evolveContext, JsonValue extraInfo) {
            return new Plane7Skill(evolveContext, extraInfo);
        }
    }

    /**
     * A state machine moves from INITED through the transform clip and the moving phase to
     * FINISHED; position, collision and damage updates happen only in the moving state.
     */
    static class Plane7Animation extends BaseAnimation {
        private static final int STATE_INITED = -1;
        private static final int STATE_PLAY_TRANSFORM_ANI = 0;
        private static final int STATE_MOVING = 1;
        private static final int STATE_FINISHED = 2;

        private final String initAniName;
        private final String loopAniName;
        private final EvolveSkillManager.EvolveContext evolveContext;
        private final int skillLevel;
        private final Slot[] slots;
        private final PlayerBullet[] bullets;
        private final PolygonCallBack[] callbacks;
        private int plane7State;
        private float speed;
        private float interval;
        private float attackTime;
        private float maxY;
        private float minY;

        public Plane7Animation(EvolveSkillManager.EvolveContext evolveContext, SkeletonData skeletonData, int skillLevel) {
            super(skeletonData);
            // Clip names come from the level, e.g. level 2 gives "IdelForm2_skill1" for the intro
            // and "IdelForm2_skill2" for the loop.
            initAniName = "IdelForm" + skillLevel + "_skill1";
            loopAniName = "IdelForm" + skillLevel + "_skill2";
            this.evolveContext = evolveContext;
            this.skillLevel = skillLevel;
            // Slots must exist before the bullets, because createCollisions reads this.slots, and
            // the bullets before the callbacks.
            this.slots = createSlots(skillLevel);
            bullets = createCollisions(slots);
            callbacks = createPolygonCallbacks(bullets);
            plane7State = STATE_INITED;
        }

        private PolygonCallBack[] createPolygonCallbacks(PlayerBullet[] bullets) {
            PolygonCallBack[] polygonCallBacks = new PolygonCallBack[bullets.length];
            for (int i = 0; i < bullets.length; i++) {
                PlayerBullet bullet = bullets[i];
                // Each lambda captures its own bullet, so callbacks[i] always applies bullets[i].
                polygonCallBacks[i] = otherObject -> otherObject.doCollision(bullet);
            }
            return polygonCallBacks;
        }

        private PlayerBullet[] createCollisions(Slot[] slots) {
            PlayerBullet[] playerBullets = new PlayerBullet[slots.length];
            for (int i = 0; i < this.slots.length; i++) {
                Slot slot = this.slots[i];
                // Each chosen slot must hold a BoundingBoxAttachment in the setup pose, or this
                // cast fails.
                final BoundingBoxAttachment boundingBoxAttachment = (BoundingBoxAttachment) slot.getAttachment();
                final float[] vertices = new float[boundingBoxAttachment.getWorldVerticesLength()];
                // Writes x,y pairs (stride 2) for the slot's current world transform as the
                // bullet's initial polygon.
                boundingBoxAttachment.computeWorldVertices(slot, 0, boundingBoxAttachment.getWorldVerticesLength(), vertices, 0, 2);
                PlayerBullet bullet = new PlayerBullet();
                playerBullets[i] = bullet;
                bullet.polygon.setVertices(vertices);
                // A hit also applies the standstill debuff for Constant.DEBUFF_STANDSTILL_TIME.
                bullet.setStandStill(true, Constant.DEBUFF_STANDSTILL_TIME);
                bullet.entity = false;
            }
            return playerBullets;
        }

        public void start(float speed, float damage, float interval, float maxY, float minY) {
            this.speed = speed;
            this.interval = interval;
            this.attackTime = 0f;
            this.maxY = maxY;
            this.minY = minY;
            setY(minY);
            // The intro plays once on track 0, and the loop is queued behind it with no delay; act
            // watches this hand-over.
            setAnimation(0, initAniName, false);
            addAnimation(0, loopAniName, true, 0f);
            plane7State = STATE_PLAY_TRANSFORM_ANI;
            for (PlayerBullet bullet : bullets) {
                // Damage is set here rather than in the constructor, so start must run before any
                // hit is launched.
                bullet.initBullet(damage, 0, 0);
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (Configuration.objectDebug) {
                debugDraw(batch);
            }
        }

        private void debugDraw(Batch batch) {
            // The batch is ended so the ShapeRenderer can draw, and it is begun again afterwards
            // so the caller's batch is left drawing.
            batch.end();
            ShapeRenderer shapeRenderer = GalaxyAttackGame.getShaperRender();
            shapeRenderer.begin();
            shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
            shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
            for (PlayerBullet bullet : bullets) {
                float[] vertices = bullet.polygon.getVertices();
                for (int i = 0; i < vertices.length; i += 2) {
                    float x1 = vertices[i];
                    float y1 = vertices[i + 1];
                    // The modulo closes the outline; with 8 values, i = 6 pairs the last vertex
                    // with index 0.
                    float x2 = vertices[(i + 2) % vertices.length];
                    float y2 = vertices[(i + 3) % vertices.length];
                    shapeRenderer.rectLine(x1, y1, x2, y2, 0.1f, Color.GREEN, Color.GREEN);
                }
                Rectangle boundingRectangle = bullet.polygon.getBoundingRectangle();
                // The renderer's colour is saved and restored around the blue bounding rectangle.
                Color color = shapeRenderer.getColor();
                shapeRenderer.setColor(Color.BLUE);
                shapeRenderer.rect(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width, boundingRectangle.height);
                shapeRenderer.setColor(color);
            }
            shapeRenderer.end();
            batch.begin();
        }

        @Override
        public void act(float delta) {
            switch (plane7State) {
                case STATE_PLAY_TRANSFORM_ANI:
                    // During the intro only the skeleton animates; the actor does not move and no
                    // damage is dealt.
                    super.act(delta);
                    AnimationState.TrackEntry current = state.getCurrent(0);
                    if (current != null) {
                        Animation animation = current.getAnimation();
                        if (animation != null) {
                            // The state switches once track 0's current entry is no longer the
                            // intro, meaning the queued loop clip has taken over.
                            if (!animation.getName().equals(initAniName)) {
                                plane7State = STATE_MOVING;
                            }
                        }
                    }
                    break;
                case STATE_MOVING:
                    updatePosition(delta);
                    // The skeleton is placed from the actor position plus draw offsets before the
                    // animation step, so the collision polygons read afterwards follow the moved
                    // plane.
                    skeleton.setPosition(x + drawOffsetX, y + drawOffsetY);
                    super.act(delta);
                    updateCollisions();
                    updateHit(delta);
                    break;
            }
        }

        private void updateHit(float delta) {
            // A negative delta is clamped to zero and never rewinds the timer.
            attackTime += Math.max(delta, 0f);
            if (attackTime >= interval) {
                damageEnemies();
                // The remainder keeps the overshoot; with interval 0.25 and attackTime 0.3 it
                // leaves 0.05, but 0.6 still gives just one hit this frame and leaves 0.1.
                attackTime = attackTime % interval;
            }
        }

        private void damageEnemies() {
            for (int i = 0; i < bullets.length; i++) {
                PlayerBullet bullet = bullets[i];
                evolveContext.launchPolygon(callbacks[i], bullet);
            }
        }

        private void updateCollisions() {
            for (int i = 0; i < slots.length; i++) {
                Slot slot = slots[i];
                BaseCollision collision = bullets[i];
                final Attachment attachment = slot.getAttachment();
                if (attachment instanceof BoundingBoxAttachment) {
                    BoundingBoxAttachment boundingBoxAttachment = (BoundingBoxAttachment) attachment;
                    float[] vertices = collision.polygon.getVertices();
                    // The vertex count is capped at the length of the bullet's existing array, so
                    // a larger attachment never writes past it.
                    boundingBoxAttachment.computeWorldVertices(slot, 0, Math.min(vertices.length, boundingBoxAttachment.getWorldVerticesLength()), vertices, 0, 2);
                    // Setting the vertices again lets the Polygon recompute its transformed
                    // vertices.
                    collision.polygon.setVertices(vertices);
                }
            }
        }

        private void updatePosition(float delta) {
            // For example, speed 400 with delta 0.016 moves the plane up 6.4 units.
            moveBy(0, speed * delta);
            if (speed > 0) {
                // Overshoot is clamped to maxY and the speed is negated once, so there is a single
                // climb and a single descent.
                if (y >= maxY) {
                    y = maxY;
                    speed = -speed;
                }
            } else {
                // Any speed that is not positive goes here; starting with speed 0 at minY ends the
                // animation on the first moving frame.
                if (y <= minY) {
                    y = minY;
                    plane7State = STATE_FINISHED;
                }
            }
        }

        public boolean isEnded() {
            return plane7State == STATE_FINISHED;
        }

        private Slot[] createSlots(int skillLevel) {
            // Level 1 tracks four slots, level 2 tracks three, and every other level tracks only
            // "1k".
            switch (skillLevel) {
                case 1:
                    return new Slot[]{skeleton.findSlot("1k"), skeleton.findSlot("11k"), skeleton.findSlot("11k2"), skeleton.findSlot("11k3")};
                case 2:
                    return new Slot[]{skeleton.findSlot("1k"), skeleton.findSlot("11k2"), skeleton.findSlot("11k3")};
                default:
                    return new Slot[]{skeleton.findSlot("1k")};
            }
        }
    }
}
