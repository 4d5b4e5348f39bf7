package com.brivolix.animations;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

/**
 * Sparkle when the player plane picks up a prop. It stays on the plane while it plays once, then
 * frees itself to the pool.
 */
public class PlaneEatPropParticle extends BaseParticleAnimation implements Pool.Poolable {

    public PlaneEatPropParticle() {
        super("animations/particle/chidaojulizi", Assets.instance.game);
    }

    @Override
    public void act(float delta) {
        PlayerPlane plane = GameScreen.getGamePanel().getPlayerPlane();
        if (plane != null) {
            setPosition(plane.getX(Align.center), plane.getY(Align.center));
        }
        super.act(delta);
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
