package com.brivolix.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * A Spine animation whose skeleton is queued on an asset manager when the actor is made. Until
 * the manager has loaded it nothing is drawn; the skin, animation and listener set meanwhile are
 * applied once the skeleton arrives. The skeleton's root sits at the actor's position.
 */
public class DynamicLoadedAnimation extends Group {
    private final AssetManager assetManager;
    private final String path;
    private BaseAnimation animation;
    private String skinName;
    private String animationName;
    private boolean loop;
    private AnimationState.AnimationStateListener listener;
    private boolean unloaded;

    public DynamicLoadedAnimation(AssetManager assetManager, String path) {
        this.assetManager = assetManager;
        this.path = path;
        setTouchable(Touchable.disabled);
        assetManager.load(path, SkeletonData.class);
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
        if (animation != null) animation.setSkin(skinName);
    }

    public void setAnimation(String name, boolean loop) {
        animationName = name;
        this.loop = loop;
        if (animation != null) animation.setAnimation(0, name, loop);
    }

    public void setAnimationListener(AnimationState.AnimationStateListener listener) {
        if (animation != null) animation.getState().removeListener(this.listener);
        this.listener = listener;
        if (animation != null) animation.addStateListener(listener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animation == null && !unloaded && assetManager.isLoaded(path, SkeletonData.class)) {
            animation = new BaseAnimation(assetManager.get(path, SkeletonData.class));
            if (skinName != null) animation.setSkin(skinName);
            if (listener != null) animation.addStateListener(listener);
            if (animationName != null) animation.setAnimation(0, animationName, loop);
            addActor(animation);
        }
    }

    /** Drops the animation and releases the skeleton from the asset manager. */
    public void unload() {
        if (unloaded) return;
        unloaded = true;
        if (animation != null) {
            animation.remove();
            animation = null;
        }
        if (assetManager.contains(path)) assetManager.unload(path);
    }
}
