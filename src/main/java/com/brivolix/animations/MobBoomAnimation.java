package com.brivolix.animations;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

/**
 * Explosion particle of a dying mob. It plays once where it is put and then frees itself to the
 * pool, restarted for the next use.
 */
public class MobBoomAnimation extends BaseParticleAnimation implements Pool.Poolable {

    public MobBoomAnimation() {
        super("animations/particle/xgbaozha", Assets.instance.game);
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
        getEffect().reset();
    }
}
