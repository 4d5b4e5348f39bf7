/*
 * Loads one Texture through the base factory and caches it in texture when onLoaded runs, for
 * subclasses to build effects from; it stays null until then.
 */
package com.brivolix.skill.effect;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

/** Effects drawn from one picture. */
public abstract class PicEffectFactory<T extends Effect> extends EffectFactory<T> {
    protected Texture texture;

    public PicEffectFactory(AssetManager assetManager, String path) {
        super(assetManager, path, Texture.class);
    }

    @Override
    protected void onLoaded() {
        texture = assetManager.get(path, Texture.class);
    }
}
