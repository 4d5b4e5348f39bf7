/*
 * A player bullet that, on each hit, spawns a pooled PlayerBoomBullet at its own centre, plays the
 * plane 6 boom sound and then passes the hit to the base class. The blast deals a quarter of the
 * damage this bullet was initialised with. act() adds up time and removes the bullet once it
 * passes maxTime, and reset() sets that limit back to unlimited.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.screen.GameScreen;

/**
 * 区域伤害子弹
 */
public class PlayerAOEBullet extends PlayerBullet {
    /**
     * This initialiser reads damage during construction; initBullet overwrites it with the real
     * value.
     */
    private float originDamage = damage;
    private float maxTime = Float.MAX_VALUE;
    private float time = 0;

    public PlayerAOEBullet() {
        super();
    }

    @Override
    public void initBullet(float damage, float rotation, float speed) {
        super.initBullet(damage, rotation, speed);
        originDamage = damage;
    }

    public void setMaxTime(float second) {
        maxTime = second;
    }


    @Override
    public void doCollision(BaseCollision enemyPlane) {
        PlayerBoomBullet boomBullet = Pools.obtain(PlayerBoomBullet.class);
        // For example, a bullet initialised with 40 damage spawns a blast worth 10. The struck
        // enemy is passed to the blast's addDisableObject.
        boomBullet.initBullet(originDamage / 4f, 0, 0);
        boomBullet.addDisableObject(enemyPlane);
        boomBullet.setPosition(getX(1), getY(1), Align.center);
        GameScreen.getGamePanel().addPlayerBullet(boomBullet, 1);
        SoundManager.getInstance().onPlane6BulletBoom();
        super.doCollision(enemyPlane);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (light == null) {
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public void reset() {
        super.reset();
        maxTime = Float.MAX_VALUE;
        time = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        time += delta;
        // The comparison is strictly greater. With setMaxTime(1) and delta 0.5, the bullet
        // survives the frame where time reaches 1.0 and is removed on the next.
        if (time > maxTime) {
            removeBullet();
        }
    }
}
