/*
 * Runs one boss special skill as a state machine that advances on each update call. The first tick
 * pauses the boss's scripted movement and records the offset from the boss centre to the skill
 * group's position. Over the next second the boss glides there while its rotation eases to zero.
 * The matching knife part is then hidden, a KnifeCollision is added to the game panel, and a
 * one-shot throw animation plays. When that animation stops, the idle animation, rotation and
 * movement return, the part reappears and the collision is removed. One second later isFinished
 * reports true.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossSkillGroup;

public class Boss30SpecialSkillThrowKnife implements BossSkillManager.SpecialSkill {
    private static final float MOVE_TO_FIX_POSITION_DURATION = 1f;
    private static final float RESUME_DURATION = 1f;
    private static final String LEFT_KNIFE_SLOT_NAME = "dao_L_red3";
    private static final String RIGHT_KNIFE_SLOT_NAME = "dao_L_red4";
    /**
     * Part IDs are one-based, and lookups into getParts subtract one, so ID 3 reads index 2.
     */
    private static final int LEFT_KNIFE_PART_ID = 3;
    private static final int RIGHT_KNIFE_PART_ID = 6;
    private static final int STATE_INITED = 0;
    private static final int STATE_MOVE_TO_FIXED_POSITION = 1;
    private static final int STATE_PLAY_ANIMATION = 2;
    private static final int STATE_RESUME = 3;
    private static final int STATE_FINISHED = 4;
    private final AniBossPlane aniBossPlane;
    private final boolean isLeft;
    private final BossSkillGroup skillGroup;
    /**
     * This is a timer shared by the move and resume phases; start and updatePlayAnimation reset it
     * to zero on entering each phase.
     */
    private float stateTime;
    /**
     * This holds the boss rotation at skill start, normalized by roundRotation;
     * moveToFixedPosition eases it linearly to zero.
     */
    private float fromRotation;
    /**
     * This is the total centre-to-target offset, computed once in start and applied in slices
     * during the glide.
     */
    private final Vector2 moveTargetDelta;
    private KnifeCollision knifeCollision;
    private int state;
    private final String animationName;

    public Boss30SpecialSkillThrowKnife(AniBossPlane aniBossPlane, BossSkillGroup skillGroup) {
        this.aniBossPlane = aniBossPlane;
        this.skillGroup = skillGroup;
        // Animation ID 5 selects the left knife, and any other ID selects the right slot, part and
        // "atk_5b".
        isLeft = 5 == skillGroup.getAnimationID();
        moveTargetDelta = new Vector2();
        animationName = isLeft ? "atk_5a" : "atk_5b";
    }

    @Override
    public void update(float delta) {
        // Negative deltas are ignored, so neither timer can run backward.
        if (delta < 0f) return;
        switch (state) {
            case STATE_INITED:
                start();
                break;
            case STATE_MOVE_TO_FIXED_POSITION:
                moveToFixedPosition(delta);
                break;
            case STATE_PLAY_ANIMATION:
                updatePlayAnimation();
                break;
            case STATE_RESUME:
                updateResume(delta);
                break;
            default:
                break;
        }
    }

    private void updateResume(float delta) {
        stateTime += delta;
        if (stateTime >= RESUME_DURATION) {
            state = STATE_FINISHED;
        }
    }

    private void updatePlayAnimation() {
        // The phase also ends early if another animation has replaced the throw on track 0,
        // because isPlayingAnimation then returns false.
        if (isPlayingAnimation()) return;
        aniBossPlane.getBossAnimation().setAnimation(0, aniBossPlane.getIdleAnimationName(), true);
        aniBossPlane.setNoRotation(false);
        aniBossPlane.getBossMove().bossMoveResume(RESUME_DURATION);
        aniBossPlane.getParts().get((isLeft ? LEFT_KNIFE_PART_ID : RIGHT_KNIFE_PART_ID) - 1).setTemporalHiding(false);
        knifeCollision.end();
        state = STATE_RESUME;
        stateTime = 0f;
    }

    private boolean isPlayingAnimation() {
        AnimationState.TrackEntry currentAnimation = aniBossPlane.getBossAnimation().getState().getCurrent(0);
        if (currentAnimation == null) return false;
        if (null == currentAnimation.getAnimation()) return false;
        if (!currentAnimation.getAnimation().getName().equals(animationName)) return false;
        return !currentAnimation.isComplete();
    }

    private void moveToFixedPosition(float delta) {
        // Clamping to the remaining time makes the slices sum exactly to moveTargetDelta. For
        // example, with stateTime 0.9 and delta 0.25, deltaTime is 0.1, so the last step moves 10%
        // and stateTime lands on exactly 1.
        float deltaTime = MathUtils.clamp(delta, 0f, MOVE_TO_FIX_POSITION_DURATION - stateTime);
        float percent = deltaTime / MOVE_TO_FIX_POSITION_DURATION;
        float deltaX = moveTargetDelta.x * percent;
        float deltaY = moveTargetDelta.y * percent;
        aniBossPlane.moveBy(deltaX, deltaY);
        stateTime += deltaTime;
        // Rotation interpolates linearly toward zero; starting from 90, it is 45 at stateTime 0.5
        // and 0 at the end.
        float currentRotation = fromRotation * (1f - stateTime / MOVE_TO_FIX_POSITION_DURATION);
        aniBossPlane.setRotation(currentRotation);
        // Because of the clamp this is reached exactly once, on the tick when stateTime hits one
        // second.
        if (stateTime >= MOVE_TO_FIX_POSITION_DURATION) {
            aniBossPlane.getBossMove().addPauseOffset(-moveTargetDelta.x, -moveTargetDelta.y);
            startPlayAnimation();
        }
    }

    private void startPlayAnimation() {
        state = STATE_PLAY_ANIMATION;
        BossPart part = aniBossPlane.getParts().get((isLeft ? LEFT_KNIFE_PART_ID : RIGHT_KNIFE_PART_ID) - 1);
        // The part stays hidden while the collision object stands in for it; updatePlayAnimation
        // restores it.
        part.setTemporalHiding(true);
        knifeCollision = createKnifeCollision(part);
        GameScreen.getGamePanel().addBossObject(knifeCollision);
        aniBossPlane.getBossAnimation().setAnimation(0, animationName, false);
    }

    private KnifeCollision createKnifeCollision(BossPart part) {
        String slotName = isLeft ? LEFT_KNIFE_SLOT_NAME : RIGHT_KNIFE_SLOT_NAME;
        Skeleton skeleton = aniBossPlane.getBossAnimation().getSkeleton();
        Slot slot = skeleton.findSlot(slotName);
        // Cloning gives the collision polygon its own vertex array, so it never shares the part's
        // array.
        return new KnifeCollision(part.polygon.getPolygon().getVertices().clone(), slot);
    }

    private void start() {
        state = STATE_MOVE_TO_FIXED_POSITION;
        aniBossPlane.getBossMove().bossMovePause();
        // Normalizing first keeps the ease-to-zero on the short way round; for example, 350
        // becomes -10 rather than swinging through 350 degrees.
        fromRotation = roundRotation(aniBossPlane.getRotation());
        aniBossPlane.setNoRotation(true);
        float fromX = aniBossPlane.getX(Align.center);
        float fromY = aniBossPlane.getY(Align.center);
        moveTargetDelta.set(skillGroup.getSkillPositionX() - fromX, skillGroup.getSkillPositionY() - fromY);
        stateTime = 0f;
    }

    @Override
    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    /**
     * Java % keeps the dividend's sign, so both ends are folded: 450 gives 90, 270 gives -90, and
     * -270 gives 90. Results fall within -180 to 180.
     */
    private float roundRotation(float rotation) {
        rotation %= 360f;
        if (rotation > 180f) {
            rotation -= 360f;
        } else if (rotation < -180f) {
            rotation += 360f;
        }
        return rotation;
    }

    /**
     * This is an invisible, non-entity collision body whose transform follows a skeleton slot's
     * region attachment every frame. enemyHit always returns false.
     */
    static class KnifeCollision extends BasePlane {
        private final Slot slot;
        private RegionAttachment attachment;
        private Vector2 v;

        public KnifeCollision(float[] vertices, Slot slot) {
            super(null, new Polygon(vertices), new CollideType(4, 1), 1f, 1);
            this.slot = slot;
            v = new Vector2();
            entity = false;
            noDrawTexture = true;
        }

        @Override
        public boolean touchAnother(BaseCollision another) {
            // No hits register while the slot shows no region attachment.
            if (attachment == null) {
                return false;
            } else {
                return super.touchAnother(another);
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            actPath();
        }

        /**
         * This resizes to the region and centres the origin, so rotation and scale pivot on the
         * knife's middle. A non-region attachment leaves attachment null.
         */
        private void setupAttachment() {
            this.attachment = null;
            Attachment attachment = slot.getAttachment();
            if (attachment instanceof RegionAttachment) {
                this.attachment = (RegionAttachment) attachment;
                setWidth(this.attachment.getWidth());
                setHeight(this.attachment.getHeight());
                setOrigin(Align.center);
            }
        }

        private void actPath() {
            // A reference comparison catches attachment swaps keyed by the animation, and setup
            // reruns only then.
            if (slot.getAttachment() != attachment) {
                setupAttachment();
            }
            if (attachment == null) {
                return;
            }
            v.set(attachment.getX(), attachment.getY());
            // localToWorld returns the vector, which is reassigned here.
            v = slot.getBone().localToWorld(v);
            setPosition(v.x, v.y, Align.center);
            setRotation(slot.getBone().localToWorldRotation(attachment.getRotation()));

            // Product of local scales up the bone chain tells whether the knife is mirrored
            float flip = 1;
            Bone bone = slot.getBone();
            while (bone != null) {
                flip *= bone.getScaleX() * bone.getScaleY();
                bone = bone.getParent();
            }
            // For example, a chain with scales (1,1) and (-1,1) multiplies to -1, so the Y scale
            // is negated to mirror the polygon.
            if (flip > 0) {
                setScaleX(slot.getBone().getWorldScaleX() * attachment.getScaleX());
                setScaleY(slot.getBone().getWorldScaleY() * attachment.getScaleY());
            } else {
                setScaleX(slot.getBone().getWorldScaleX() * attachment.getScaleX());
                setScaleY(-slot.getBone().getWorldScaleY() * attachment.getScaleY());
            }
        }

        /**
         * This is called once, when the throw animation stops in updatePlayAnimation.
         */
        public void end() {
            removeThis();
        }

        @Override
        protected boolean enemyHit(BaseCollision another) {
            return false;
        }
    }
}
