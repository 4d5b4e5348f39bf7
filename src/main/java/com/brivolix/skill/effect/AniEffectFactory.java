/*
 * Loads one SkeletonData asset through the base factory; onLoaded caches it in skeletonData for
 * subclasses' create, and it stays null until then.
 */
package com.brivolix.skill.effect;

import com.badlogic.gdx.assets.AssetManager;
import com.esotericsoftware.spine.SkeletonData;

/** Effects played from one Spine skeleton. */
public abstract class AniEffectFactory<T extends Effect> extends EffectFactory<T> {
    protected SkeletonData skeletonData;

    public AniEffectFactory(AssetManager assetManager, String path) {
        super(assetManager, path, SkeletonData.class);
    }

    @Override
    protected void onLoaded() {
        skeletonData = assetManager.get(path, SkeletonData.class);
    }
}
