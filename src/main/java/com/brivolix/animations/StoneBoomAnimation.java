package com.brivolix.animations;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

/**
 * Explosion particle of a broken stone, scaled to the stone's size. It plays once and then frees
 * itself to the pool.
 */
public class StoneBoomAnimation extends BaseParticleAnimation implements Pool.Poolable {

    public StoneBoomAnimation() {
        super("animations/particle/yunshibaozha", Assets.instance.game);
    }

    @Override
    public void setScale(float scale) {
        // The effect is scaled relative to its current scale, e.g. 1 to 1.4 scales it by 1.4.
        getEffect().scaleEffect(scale / getScaleX());
        super.setScale(scale);
    }

    @Override
    public boolean remove() {
        if (super.remove()) {
            Pools.free(this);
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // reset() also undoes the effect's scaling.
        getEffect().reset();
        super.setScale(1);
    }
}
