package com.brivolix.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * A skeleton with its animation state, drawn straight to a batch rather than as an actor. The
 * owner updates the state; draw applies it and draws the skeleton at a position.
 */
public class SpineWrapper {
    public final Skeleton skeleton;
    public final AnimationState state;

    public SpineWrapper(SkeletonData data) {
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
    }

    public void draw(PolygonSpriteBatch batch, SkeletonRenderer renderer, float x, float y, Color color) {
        draw(batch, renderer, x, y, color, 1, 1);
    }

    public void draw(PolygonSpriteBatch batch, SkeletonRenderer renderer, float x, float y, Color color,
                     float scaleX, float scaleY) {
        state.apply(skeleton);
        Bone root = skeleton.getRootBone();
        float rootScaleX = root.getScaleX();
        float rootScaleY = root.getScaleY();
        root.setScale(rootScaleX * scaleX, rootScaleY * scaleY);
        skeleton.setPosition(x, y);
        skeleton.setColor(color);
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
        // the root keeps the scale of its setup pose, or of the animation, for the next draw
        root.setScale(rootScaleX, rootScaleY);
    }
}
