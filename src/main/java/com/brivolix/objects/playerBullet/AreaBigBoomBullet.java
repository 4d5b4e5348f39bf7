package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.brivolix.animations.BasePoolAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.constants.Constant;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * Explosion of a self-destructing mob. It hurts the player and the mobs around it alike, each once,
 * during the first HIT_TIME seconds, and goes when its animation ends.
 */
public class AreaBigBoomBullet extends Bullet {
    private static final float RADIUS = 150;
    private static final float HIT_TIME = 0.3f;
    // Seeks the player (1) and enemy planes (4) but is of no type they seek, so each takes its hit
    // only from here, once.
    private static final CollideType AREA_BOOM = new CollideType(0, 1 | 4);

    private final BaseAnimation animation;
    private final ObjectSet<BaseCollision> struck = new ObjectSet<>();
    private final float duration;
    private float time;

    public AreaBigBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), AREA_BOOM);
        polygon.setVertices(Constant.createBoomArea(textureRegion, RADIUS));
        animation = new BaseAnimation(BasePoolAnimation.skeletonData("zibao"));
        duration = animation.getAnimationDuration("animation");
        noDrawTexture = true;
    }

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        time = 0;
        canTouch = true;
        animation.setAnimation(0, "animation", false);
    }

    @Override
    public boolean touchAnother(BaseCollision another) {
        return !struck.contains(another) && super.touchAnother(another);
    }

    @Override
    public void doCollision(BaseCollision another) {
        // Stays for the whole blast; each object is hit once.
        struck.add(another);
        another.doCollision(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        animation.act(delta);
        time += delta;
        if (time >= HIT_TIME) {
            canTouch = false;
        }
        if (time >= duration && alive) {
            removeBullet();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        animation.setPosition(getX(Align.center), getY(Align.center));
        animation.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
        struck.clear();
    }
}
