/*
 * A burning player bullet with no drawn texture and a fire-shaped collision polygon, shown as two
 * copies of one particle effect side by side. open() and close() switch every emitter of both
 * effects between continuous and one-shot emission. act() advances both effects. draw() places the
 * effects 33 units left and right of the bullet's centre and 10 units below it, turned with the
 * bullet's rotation. Its own doCollision is empty and touchAnother returns false.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

public class FlamethrowerBullet extends PlayerBullet {
    private boolean open = true;
    private BaseParticleAnimation flamethrowerL, flamethrowerR;
    private final float OFFSET_X = 33f;

    public FlamethrowerBullet() {
        super();
        setCollideType(CollideAssets.playerFire);
        setBurning(true);

        entity = false;
        polygon.setVertices(Constant.createFire(this));

        flamethrowerL = new BaseParticleAnimation("animations/particle/mohuhuo1", Assets.instance.game, false);
        flamethrowerR = new BaseParticleAnimation("animations/particle/mohuhuo1", Assets.instance.game, false);

        noDrawTexture = true;
    }

    /**
     * Continuous emitters keep restarting after their duration, so the flames keep burning until
     * close().
     */
    public void open() {
        for (ParticleEmitter emitter : flamethrowerL.getEffect().getEmitters()) {
            emitter.setContinuous(true);
        }
        for (ParticleEmitter emitter : flamethrowerR.getEffect().getEmitters()) {
            emitter.setContinuous(true);
        }
    }


    /**
     * With continuous off, each emitter stops once its current duration ends, so the flame dies
     * out rather than vanishing at once.
     */
    public void close() {
        for (ParticleEmitter emitter : flamethrowerL.getEffect().getEmitters()) {
            emitter.setContinuous(false);
        }
        for (ParticleEmitter emitter : flamethrowerR.getEffect().getEmitters()) {
            emitter.setContinuous(false);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        flamethrowerL.act(delta);
        flamethrowerR.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!open) {
            return;
        }
        super.draw(batch, parentAlpha);

        // Both positions are set at draw time from the current x, y, width and height. The -90 on
        // rotation is the same turn the laser animations use.
        flamethrowerL.setPosition(x + getWidth() / 2 - OFFSET_X, y + getHeight() / 2 - 10);
        flamethrowerL.setRotation(rotation - 90);
        flamethrowerL.draw(batch, parentAlpha);

        flamethrowerR.setPosition(x + getWidth() / 2 + OFFSET_X, y + getHeight() / 2 - 10);
        flamethrowerR.setRotation(rotation - 90);
        flamethrowerR.draw(batch, parentAlpha);
    }

    @Override
    public void doCollision(BaseCollision enemyPlane) {

    }

    @Override
    public boolean touchAnother(BaseCollision another) {
        return false;
    }
}
