package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Long beam-like bullet that goes through what it hits. On firing it shoots out from a tenth of
 * its length to its full length within STRETCH_TIME.
 */
public class PlayerLikeLaserBullet extends PlayerPenetrateBullet {
    private static final float STRETCH_TIME = 0.15f;

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        initScaleAni();
    }

    protected void initScaleAni() {
        clearActions();
        setScale(0.1f, 1f);
        addAction(Actions.scaleTo(1f, 1f, STRETCH_TIME));
    }

    @Override
    public void reset() {
        super.reset();
        clearActions();
    }
}
