/*
 * Runs a boss explosion in two timed phases. While aiming, the tracking animation plays and
 * canTouch stays false. Once aimingDuration passes, stateTime restarts and the explosion clip
 * begins with canTouch true. Hits then stay possible until the damage time set through
 * setDamageTime, and the bullet is removed when the explosion clip ends. initBullet restarts the
 * aiming phase for pooled reuse, but lifeTime keeps its last value.
 */
package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class BossBoomBullet extends Bullet {

    private final BaseAnimation explosionAnimation;
    private final BaseAnimation aimAnimation;

    /**
     * Both durations are read from the Spine clips, so the phase lengths follow the animation
     * data.
     */
    private final float aimingDuration;  //跟追瞄准时间
    private final float explosionDuration; //爆炸时间

    private float stateTime; //当前阶段已经过的时间
    private boolean aiming; //是否处于瞄准阶段

    private float lifeTime; //持续时间

    public BossBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.enemyBullet);
        polygon.setVertices(Constant.createBoomArea(textureRegion, 80));

        explosionAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/baozha.json", SkeletonData.class));
        aimAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/zhuizong.json", SkeletonData.class));
        aimingDuration = aimAnimation.getAnimationDuration("zhuizong");
        explosionDuration = explosionAnimation.getAnimationDuration("animation");

        noDrawTexture = true;
        canTouch = false;

        stateTime = 0f;
    }

    @Override
    public void act(final float delta) {
        super.act(delta);

        // Negative deltas are ignored, so the phase timer never runs backwards.
        stateTime += Math.max(delta, 0);

        // Both animations advance every frame, although draw shows only the one for the current
        // phase.
        aimAnimation.act(delta);
        explosionAnimation.act(delta);

        if (aiming) {
            if (stateTime >= aimingDuration) {
                stateTime = 0;
                aiming = false;
                canTouch = true;
                explosionAnimation.setAnimation(0, "animation", false);
            }
        } else {
            // canTouch is cleared at lifeTime and removal happens at explosionDuration. With
            // lifeTime 0.4 and a 1.2s clip, the blast can hit for 0.4s and then lingers visually.
            // If lifeTime was never set, it is 0 and touching ends on the next frame.
            if (stateTime >= lifeTime) {
                canTouch = false;
            }
            if (stateTime >= explosionDuration) {
                removeBullet();
            }
        }
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {

    }

    @Override
    public void initBullet(float radius, float speed, float angle) {
        super.initBullet(radius, speed, angle);
        aiming = true;
        canTouch = false;
        stateTime = 0f;
        aimAnimation.setAnimation(0, "zhuizong", false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(aiming) {
            aimAnimation.setPosition(getX(1), getY(1), 1);
            aimAnimation.draw(batch, parentAlpha);
        } else {
            explosionAnimation.setPosition(getX(1), getY(1), 1);
            explosionAnimation.draw(batch, parentAlpha);
        }
    }

    public void setDamageTime(final float lifeTime) {
        this.lifeTime = lifeTime;
    }
}
