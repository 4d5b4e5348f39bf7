package com.brivolix.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * Spine animation kept in a pool. Taking it off its parent frees it to the pool of its class;
 * with freeOnComplete a one-shot animation on track 0 takes itself off when it completes. With a
 * target it stays on the target's centre and goes when the target dies.
 */
public class BasePoolAnimation extends BaseAnimation implements Pool.Poolable {
    protected boolean freeOnComplete;
    protected BaseCollision target;

    private final AnimationState.AnimationStateAdapter removeOnComplete = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(AnimationState.TrackEntry entry) {
            remove();
        }
    };

    public BasePoolAnimation(SkeletonData skeletonData) {
        super(skeletonData);
    }

    /**
     * The skeleton animations/<name>.json, loaded at once if the loading screen did not load it.
     */
    public static SkeletonData skeletonData(String name) {
        String path = "animations/" + name + ".json";
        if (!Assets.instance.assetManager.isLoaded(path, SkeletonData.class)) {
            Assets.instance.assetManager.load(path, SkeletonData.class);
            Assets.instance.assetManager.finishLoadingAsset(path);
        }
        return Assets.instance.assetManager.get(path, SkeletonData.class);
    }

    @Override
    public AnimationState.TrackEntry setAnimation(int trackIndex, String name, boolean loop) {
        AnimationState.TrackEntry entry = super.setAnimation(trackIndex, name, loop);
        if (freeOnComplete && trackIndex == 0 && !loop) {
            entry.setListener(removeOnComplete);
        }
        return entry;
    }

    /**
     * Plays the animation once on track 0; when it completes the animation takes itself off.
     */
    protected void playThenRemove(String name) {
        super.setAnimation(0, name, false).setListener(removeOnComplete);
    }

    @Override
    public void act(float delta) {
        if (target != null) {
            if (!target.alive) {
                remove();
                return;
            }
            setPosition(target.getX(Align.center), target.getY(Align.center));
        }
        super.act(delta);
    }

    @Override
    public boolean remove() {
        // Only an animation that was on the stage goes back, so a second remove() frees nothing.
        if (super.remove()) {
            Pools.free(this);
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        target = null;
        clearStateListener();
        state.clearTracks();
        skeleton.setToSetupPose();
        clearActions();
        setPosition(0, 0);
        setRotation(0);
        setScale(1);
        setColor(Color.WHITE);
        setVisible(true);
    }
}
