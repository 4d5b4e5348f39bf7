/*
 * A short-lived bullet with no drawn texture whose collision polygon is built by
 * Constant.createBoomArea from the bullet1 region with 180. initBullet() resets it, then act()
 * adds up frame time until the bullet removes itself after a quarter second. Its own doCollision
 * does nothing.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;

public class AreaShieldBullet extends Bullet {

    private static final float LIFE_TIME = 0.25f;
    private float time;

    AreaShieldBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBulletShield);

        polygon.setVertices(Constant.createBoomArea(Assets.instance.game.findRegion("bullet1"), 180));

        noDrawTexture = true;
        entity = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    public void initBullet() {
        initBullet(1, 0, 0);
        // Clearing the timer here lets a reused instance live the full 0.25 s again instead of
        // expiring on its first frame.
        time = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        // The check runs after super.act, so removal happens on the frame the total reaches 0.25
        // s. For example, with delta 0.1 the third frame (0.3 >= 0.25) removes it.
        if (time >= LIFE_TIME) {
            removeBullet();
        }
    }

    @Override
    public void doCollision(BaseCollision enemyPlane) {

    }
}
