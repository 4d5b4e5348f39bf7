/*
 * Builds a hexagonal restraining area that holds the player plane when it touches it. The
 * constructor sets up one central Spine animation plus six line animations that share one skeleton
 * file. When the player collides, it is pinned to the area's centre, and each line is re-aimed
 * from its anchor on the circle to the plane. act plays the closing animation once LIFE_TIME is
 * reached and removes the bullet closeTime seconds later. initBullet resets the timers for pooled
 * reuse and puts LIFE_TIME back to 3, so setLIFE_TIME must be called after it.
 */
package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

//6个方向范围攻击
public class AreaRestrainBullet extends Bullet {

    /**
     * Unit vectors at 60-degree steps around the circle, starting at 180 degrees (0.866 is sin
     * 60). Scaled by RADIUS, they give the six line anchors. For example, the first anchor sits at
     * centre x minus 120.
     */
    private static float[][] lineOffset = {
            {-1, 0},
            {-0.5f, 0.866f},
            {0.5f, 0.866f},
            {1, 0},
            {0.5f, -0.866f},
            {-0.5f, -0.866f}
    };
    /**
     * Radius shared by the collision polygon and the line anchors, so the lines start on the edge
     * of the hit area.
     */
    private static final float RADIUS = 120;

    private float LIFE_TIME = 3;
    public float time = 0;
    BaseAnimation[] lineAni = new BaseAnimation[6];
    BaseAnimation baseAnimation;
    /**
     * Set by a collision and cleared in act after the lines advance, so the lines animate and draw
     * only while collisions keep setting it again.
     */
    private boolean catchPlane = false;
    private float closeTime;

    public AreaRestrainBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.enemyBullet);
        polygon.setVertices(Constant.createBoomArea(textureRegion, RADIUS));
        baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/special4.json", SkeletonData.class));
        for (int i = 0; i < lineAni.length; i++) {
            lineAni[i] = new BaseAnimation(Assets.instance.assetManager.get("animations/shufu.json", SkeletonData.class));
            lineAni[i].setAnimation(0, "animation", true);
        }
        // Length of the closing clip, used as the delay between starting it and removing the
        // bullet.
        closeTime = baseAnimation.getAnimationDuration("animation3");
        noDrawTexture = true;
    }

    public void initBullet(float radius, float speed, float angle) {
        super.initBullet(radius, speed, angle);
        // Queues the named animations again on the shared animation each time the pooled bullet is
        // reused.
        ZGame.instance.orderAnimtaionLoop(baseAnimation, "animation", "animation2");
        time = 0;
        catchPlane = false;
        LIFE_TIME = 3;
    }

    public void setLIFE_TIME(float lifeTime) {
        LIFE_TIME = lifeTime;
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {
        if (baseCollision instanceof PlayerPlane) {
            ((PlayerPlane) baseCollision).planeRestrain(getX(1), getY(1));
            restrainAni(baseCollision.getX(1), baseCollision.getY(1));
        }
    }

    /**
     * Anchors each line on the circle and rotates it toward the plane with atan2. It then
     * stretches scaleX by distance over RADIUS. A plane 240 away from an anchor gives scaleX 2.
     */
    private void restrainAni(float x1, float y1) {
        catchPlane = true;
        SoundManager.getInstance().onEnemyRestrainHit();
        for (int i = 0; i < lineAni.length; i++) {
            BaseAnimation ani = lineAni[i];
            ani.setPosition(getX(1) + lineOffset[i][0] * RADIUS, getY(1) + lineOffset[i][1] * RADIUS, 1);
            float len = (float) Math.sqrt((y1 - ani.getY()) * (y1 - ani.getY()) + (x1 - ani.getX()) * (x1 - ani.getX()));
            ani.setRotation(MathUtils.atan2(y1 - ani.getY(), x1 - ani.getX()) * MathUtils.radiansToDegrees);
            ani.setScaleX(len / RADIUS);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);
        if (catchPlane) {
            for (int i = 0; i < lineAni.length; i++) {
                lineAni[i].act(delta);
            }
            catchPlane = false;
        }
        // Edge test on time versus time plus delta, so each event fires exactly once even with a
        // large frame step. With LIFE_TIME 3 and closeTime 0.5, the close clip starts at 3s and
        // the bullet is removed at 3.5s.
        if (time < LIFE_TIME && time + delta >= LIFE_TIME) {
            baseAnimation.setAnimation(0,"animation3",false);
        }
        if (time < LIFE_TIME + closeTime && time + delta >= LIFE_TIME + closeTime) {
            removeBullet();
        }
        time += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(1),getY(1),1);
        baseAnimation.draw(batch,parentAlpha);
        if (catchPlane) {
            for (int i = 0; i < lineAni.length; i++) {
                lineAni[i].draw(batch, parentAlpha);
            }
        }
    }


}
