package com.brivolix.skill.effect;

import com.badlogic.gdx.assets.AssetManager;

/**
 * Makes the effects of a skill from one asset, which it loads into the asset manager on demand
 * and unloads again.
 */
public abstract class EffectFactory<T extends Effect> {
    protected final AssetManager assetManager;
    protected final String path;
    private final Class<?> type;

    protected EffectFactory(AssetManager assetManager, String path, Class<?> type) {
        this.assetManager = assetManager;
        this.path = path;
        this.type = type;
    }

    public abstract T create();

    /** Also lets the manager go on loading; fetches the asset once it is there. */
    public boolean checkLoaded() {
        assetManager.update();
        if (!assetManager.isLoaded(path, type)) {
            return false;
        }
        onLoaded();
        return true;
    }

    protected abstract void onLoaded();

    @SuppressWarnings("unchecked")
    public void load() {
        assetManager.load(path, (Class) type);
    }

    public void dispose() {
        if (assetManager.contains(path)) {
            assetManager.unload(path);
        }
    }
}
