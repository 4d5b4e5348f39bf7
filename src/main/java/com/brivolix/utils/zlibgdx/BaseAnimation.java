package com.brivolix.utils.zlibgdx;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.brivolix.GalaxyAttackGame;

/**
 * A scene2d actor that plays a Spine skeleton. The skeleton's root is drawn at the actor's
 * position plus the draw offset; the actor's rotation, scale and colour apply to the root bone and
 * the skeleton. The actor has no size: an animation with listeners (one that replaced a button)
 * is hit within the skeleton's attachment bounds; others let touches through.
 */
public class BaseAnimation extends Actor {

    private static final Vector2 tmp = new Vector2(), boundsPos = new Vector2(), boundsSize = new Vector2();
    private static final FloatArray boundsTemp = new FloatArray();

    protected Skeleton skeleton;
    protected AnimationState state;
    // Mirror of the actor position, kept by positionChanged, for subclasses that move the skeleton.
    protected float x, y;
    protected float drawOffsetX, drawOffsetY;
    // Setup rotation of the root bone; the drawn angle is baseRotation + getRotation().
    protected float baseRotation;
    // Root bone values as the animation left them, before the actor's transform is added.
    private float animRotation, animScaleX, animScaleY;

    /** For pools: init must be called before use. */
    public BaseAnimation() {
    }

    public BaseAnimation(SkeletonData skeletonData) {
        init(skeletonData);
    }

    /** (Re)builds the skeleton and its animation state for the data, in the setup pose. */
    public void init(SkeletonData skeletonData) {
        skeleton = new Skeleton(skeletonData);
        state = new AnimationState(new AnimationStateData(skeletonData));
        Bone root = skeleton.getRootBone();
        baseRotation = root.getData().getRotation();
        animRotation = baseRotation;
        animScaleX = root.getData().getScaleX();
        animScaleY = root.getData().getScaleY();
        x = getX();
        y = getY();
        applyTransform(x, y);
    }

    @Override
    protected void positionChanged() {
        x = getX();
        y = getY();
    }

    public AnimationState.TrackEntry setAnimation(int trackIndex, String name, boolean loop) {
        return state.setAnimation(trackIndex, name, loop);
    }

    public AnimationState.TrackEntry addAnimation(int trackIndex, String name, boolean loop, float delay) {
        return state.addAnimation(trackIndex, name, loop, delay);
    }

    public void addStateListener(AnimationState.AnimationStateListener listener) {
        state.addListener(listener);
    }

    public void clearStateListener() {
        state.clearListeners();
    }

    public void setSkin(String skinName) {
        skeleton.setSkin(skinName);
        skeleton.setSlotsToSetupPose();
    }

    public void setSkin(Skin skin) {
        skeleton.setSkin(skin);
        skeleton.setSlotsToSetupPose();
    }

    public void setTimeScale(float timeScale) {
        state.setTimeScale(timeScale);
    }

    public float getAnimationDuration(String name) {
        return skeleton.getData().findAnimation(name).getDuration();
    }

    public boolean checkAnimation(String name) {
        return skeleton.getData().findAnimation(name) != null;
    }

    /** The animation playing on track 0, or null. */
    public Animation currentAni() {
        AnimationState.TrackEntry entry = state.getCurrent(0);
        return entry == null ? null : entry.getAnimation();
    }

    public void addDrawOffset(float dx, float dy) {
        drawOffsetX += dx;
        drawOffsetY += dy;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        Bone root = skeleton.getRootBone();
        // The root is reset first, so a root without timelines does not keep the last actor transform.
        root.setRotation(baseRotation);
        root.setScale(root.getData().getScaleX(), root.getData().getScaleY());
        state.update(delta);
        state.apply(skeleton);
        animRotation = root.getRotation();
        animScaleX = root.getScaleX();
        animScaleY = root.getScaleY();
        applyTransform(x, y);
    }

    private void applyTransform(float px, float py) {
        Bone root = skeleton.getRootBone();
        root.setRotation(animRotation + getRotation());
        root.setScale(animScaleX * getScaleX(), animScaleY * getScaleY());
        skeleton.setPosition(px + drawOffsetX, py + drawOffsetY);
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The transform is applied again: a parent without transform offsets getX/getY while
        // drawing, and callers may move, turn or scale the actor between act and draw.
        applyTransform(getX(), getY());
        skeleton.getColor().set(getColor()).a *= parentAlpha;
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        GalaxyAttackGame.getSkeletonRenderer().draw(batch, skeleton);
        // The renderer sets each slot's blend mode; the batch's own mode is given back.
        batch.setBlendFunction(src, dst);
    }

    @Override
    public Actor hit(float hx, float hy, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled || !isVisible() || skeleton == null) return null;
        if (getListeners().size == 0 && getCaptureListeners().size == 0) return null;
        // The point is compared with the attachment bounds relative to the skeleton's root position.
        localToParentCoordinates(tmp.set(hx, hy));
        skeleton.getBounds(boundsPos, boundsSize, boundsTemp);
        float px = tmp.x - (x + drawOffsetX) + skeleton.getX(), py = tmp.y - (y + drawOffsetY) + skeleton.getY();
        if (px >= boundsPos.x && px < boundsPos.x + boundsSize.x && py >= boundsPos.y && py < boundsPos.y + boundsSize.y)
            return this;
        return null;
    }
}
