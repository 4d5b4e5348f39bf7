package com.brivolix.animations;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

/**
 * Endless fire tail of a stone. The stone acts and draws it itself, so it has no parent; remove()
 * frees it to the pool.
 */
public class StoneTailParticle extends BaseParticleAnimation implements Pool.Poolable {

    public StoneTailParticle() {
        super("animations/particle/yunshituowei", Assets.instance.game, true);
    }

    @Override
    public void setScale(float scale) {
        getEffect().scaleEffect(scale / getScaleX());
        super.setScale(scale);
    }

    @Override
    public boolean remove() {
        super.remove();
        Pools.free(this);
        return true;
    }

    @Override
    public void reset() {
        getEffect().reset();
        super.setScale(1);
    }
}
