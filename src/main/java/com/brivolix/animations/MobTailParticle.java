package com.brivolix.animations;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

/**
 * Tail of a wandering mob. It follows the mob while the mob lives, then lets its particles die out
 * and frees itself to the pool.
 */
public class MobTailParticle extends BaseParticleAnimation implements Pool.Poolable {
    private BasePlane plane;

    public MobTailParticle() {
        super("animations/particle/xgtuowei", Assets.instance.game);
        emitForever();
    }

    private void emitForever() {
        // Built as a one-shot effect, so it ends by itself once allowCompletion is called.
        for (ParticleEmitter emitter : getEffect().getEmitters()) {
            emitter.setContinuous(true);
        }
    }

    public void setBasePlane(BasePlane plane) {
        this.plane = plane;
        setPosition(plane.getX(Align.center), plane.getY(Align.center));
        GameScreen.getGamePanel().addAnimation(this);
    }

    @Override
    public void act(float delta) {
        if (plane != null) {
            if (plane.alive) {
                setPosition(plane.getX(Align.center), plane.getY(Align.center));
            } else {
                plane = null;
                getEffect().allowCompletion();
            }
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
        plane = null;
        getEffect().reset();
        emitForever();
    }
}
