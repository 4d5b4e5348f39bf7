/*
 * Wraps a Spine skeleton as a one-shot effect: start sets the named animation on track 0 without
 * looping, and finished reads that same track, so both must keep using track 0.
 */
package com.brivolix.skill.effect;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/** A Spine effect that plays one animation once; it has finished when the animation completes. */
public class AniEffect extends BaseAnimation implements Effect {
    private final String animationName;

    public AniEffect(SkeletonData skeletonData, String animationName) {
        super(skeletonData);
        this.animationName = animationName;
    }

    @Override
    public void start() {
        setAnimation(0, animationName, false);
    }

    @Override
    public boolean finished() {
        AnimationState.TrackEntry entry = state.getCurrent(0);
        // Before start the track is empty, so the effect already reads as finished.
        return entry == null || entry.isComplete();
    }

    @Override
    public void setPos(float x, float y) {
        setPosition(x, y);
    }

    public void setFlip(boolean flipX, boolean flipY) {
        skeleton.setFlip(flipX, flipY);
    }

    @Override
    public Actor getActor() {
        return this;
    }
}
