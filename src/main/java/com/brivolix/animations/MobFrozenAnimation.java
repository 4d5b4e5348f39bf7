/*
 * Runs a Spine overlay on a collision object: an intro clip once, then a looping clip, and on
 * end() a closing clip after which the actor removes itself. setBaseObject starts it and attaches
 * it to the object. Each frame act() keeps it on the object's centre and rotation, and removes it
 * once the object is no longer alive. reset() clears the object, so a reused instance stops
 * tracking.
 */
package com.brivolix.animations;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.ZGame;

public class MobFrozenAnimation extends BasePoolAnimation {
    BaseCollision baseObject;

    public MobFrozenAnimation() {
        super(Assets.instance.assetManager.get("animations/xiaoguaibingdong.json", SkeletonData.class));
    }

    public void setBaseObject(BaseCollision baseObject) {
        this.baseObject = baseObject;
        begin();
        ZGame.instance.addToAnimation(baseObject, this, 1);
    }

    private void begin() {
        setAnimation(0, "dongzhu", false);
        addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                setAnimation(0, "chixu", true);
                // Clearing here stops this one-shot handler from firing again each time the
                // looping "chixu" completes a cycle.
                clearStateListener();
            }
        });
    }

    public void end() {
        setAnimation(0, "baokai", false);
        // The begin handler is dropped first, so finishing "baokai" cannot switch the track back
        // to the loop.
        clearStateListener();
        addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                remove();
                clearStateListener();
            }
        });

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (baseObject != null) {
            if (!baseObject.alive) {
                remove();
            } else {
                // Alignment 1 is libGDX's Align.center, so the overlay sits on the object's
                // centre.
                setPosition(baseObject.getX(1), baseObject.getY(1));
                setRotation(baseObject.getRotation() + 90);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        baseObject = null;
    }
}
