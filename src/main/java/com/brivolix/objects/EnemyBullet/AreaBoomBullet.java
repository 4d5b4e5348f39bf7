package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.brivolix.animations.BasePoolAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * Burning area where an enemy bomb went off. It hurts the player who touches it for LIFE_TIME
 * seconds ("animation", then "animation2" looping), then closes ("animation3") and goes.
 */
public class AreaBoomBullet extends Bullet {
    private static final float RADIUS = 100;

    private float LIFE_TIME = 1;
    private float time;
    private final float closeTime;
    private final BaseAnimation baseAnimation;

    public AreaBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.enemyBullet);
        polygon.setVertices(Constant.createBoomArea(textureRegion, RADIUS));
        baseAnimation = new BaseAnimation(BasePoolAnimation.skeletonData("special3_1"));
        closeTime = baseAnimation.getAnimationDuration("animation3");
        noDrawTexture = true;
    }

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        ZGame.instance.orderAnimtaionLoop(baseAnimation, "animation", "animation2");
        time = 0;
        canTouch = true;
        // Restored here, so setLIFE_TIME must come after initBullet.
        LIFE_TIME = 1;
    }

    public void setLIFE_TIME(float lifeTime) {
        LIFE_TIME = lifeTime;
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {
        // The area stays; the player it touches takes the hit on its side.
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);
        if (time < LIFE_TIME && time + delta >= LIFE_TIME) {
            canTouch = false;
            baseAnimation.setAnimation(0, "animation3", false);
        }
        if (time < LIFE_TIME + closeTime && time + delta >= LIFE_TIME + closeTime) {
            removeBullet();
        }
        time += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(Align.center), getY(Align.center));
        baseAnimation.draw(batch, parentAlpha);
    }
}
