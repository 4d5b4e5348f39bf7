package com.brivolix.animations;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.brivolix.objects.boss.AniBossPlane;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

/**
 * Smoke or fire of a broken boss part. It stays on the part's bone and shows while the part's
 * slot has an attachment; when the boss dies it lets its particles die out and removes itself.
 */
public class BossDamagedParticleAnimation extends BaseParticleAnimation {
    private final Bone bone;
    private final AniBossPlane boss;
    private final Slot slot;
    private boolean ending;

    public BossDamagedParticleAnimation(String path, TextureAtlas atlas, Bone bone, AniBossPlane boss, Slot slot) {
        super(path, atlas);
        this.bone = bone;
        this.boss = boss;
        this.slot = slot;
        for (ParticleEmitter emitter : getEffect().getEmitters()) {
            emitter.setContinuous(true);
        }
        setPosition(bone.getWorldX(), bone.getWorldY());
    }

    @Override
    public void act(float delta) {
        if (!ending) {
            if (boss.alive) {
                setPosition(bone.getWorldX(), bone.getWorldY());
            } else {
                ending = true;
                getEffect().allowCompletion();
            }
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (slot.getAttachment() != null) {
            super.draw(batch, parentAlpha);
        }
    }
}
