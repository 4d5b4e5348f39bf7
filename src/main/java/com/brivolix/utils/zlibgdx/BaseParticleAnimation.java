package com.brivolix.utils.zlibgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A scene2d actor that plays a libGDX particle effect (the file path + ".p", images from the
 * atlas) at its position. A looping effect runs until removed; a one-shot effect tells its
 * listeners and removes itself when it completes.
 */
public class BaseParticleAnimation extends Actor {

    /** Told when a one-shot effect has completed. */
    public interface ParticleListener {
        void finish();
    }

    // Loaded effects by path, copied for each actor so the file is read only once.
    private static final ObjectMap<String, ParticleEffect> prototypes = new ObjectMap<String, ParticleEffect>();

    private final ParticleEffect effect;
    private final boolean loop;
    private final Array<ParticleListener> listeners = new Array<ParticleListener>();

    public BaseParticleAnimation(String path, TextureAtlas atlas) {
        this(path, atlas, false);
    }

    public BaseParticleAnimation(String path, TextureAtlas atlas, boolean loop) {
        ParticleEffect prototype = prototypes.get(path);
        if (prototype == null) {
            prototype = new ParticleEffect();
            prototype.load(Gdx.files.internal(path + ".p"), atlas);
            prototypes.put(path, prototype);
        }
        effect = new ParticleEffect(prototype);
        this.loop = loop;
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.setContinuous(loop);
        }
        effect.start();
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    public void addParticleListener(ParticleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.setPosition(getX(), getY());
        effect.update(delta);
        if (!loop && effect.isComplete()) {
            for (ParticleListener listener : listeners) {
                listener.finish();
            }
            listeners.clear();
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.setPosition(getX(), getY());
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        effect.draw(batch);
        // Additive emitters change the blend function; the batch's own mode is given back.
        batch.setBlendFunction(src, dst);
    }
}
