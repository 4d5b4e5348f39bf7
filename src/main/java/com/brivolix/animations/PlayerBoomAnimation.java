package com.brivolix.animations;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

/**
 * One of the explosions of the player's bomb. It plays once and then frees itself to the pool.
 */
public class PlayerBoomAnimation extends BaseParticleAnimation implements Pool.Poolable {

    public PlayerBoomAnimation() {
        super("animations/particle/quanpingbaozha", Assets.instance.game);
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
