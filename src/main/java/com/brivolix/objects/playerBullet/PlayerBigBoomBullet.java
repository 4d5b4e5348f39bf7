/*
 * Plays a one-shot explosion animation at the bullet's centre and, halfway through it, hits
 * on-screen objects all at once instead of by contact, then removes itself when the animation
 * ends. initBullet reads the animation length and resets the clock. act advances time and fires
 * boom and then removeBullet once each, by checking whether the current step crosses each
 * threshold. draw keeps the animation centred on the bullet, whose own texture is never drawn.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.boss.BossPart;
import com.brivolix.objects.boss.BossPlane;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class PlayerBigBoomBullet extends Bullet {

    /**
     * Length in seconds of the "animation" track, read again on every initBullet.
     */
    private float duration;
    private float boomDuration;
    /**
     * Seconds since initBullet; compared before it is advanced, so each check sees the
     * start-of-frame value.
     */
    private float time;
    private final BaseAnimation baseAnimation;


    public PlayerBigBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
        this.baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/boom_10b.json", SkeletonData.class));
        noDrawTexture = true;
        // Contact is disabled; damage is dealt only by boom().
        canTouch = false;
    }

    public void setSkin(String skin) {
        baseAnimation.setSkin(skin);
    }

    @Override
    public void initBullet(float startX, float startY, float rotate) {
        super.initBullet(startX, startY, rotate);
        duration = baseAnimation.getAnimationDuration("animation");
        // Explosion fires at the animation's midpoint, e.g. a 1.2 s animation explodes at 0.6 s.
        boomDuration = duration * 0.5f;
        baseAnimation.setAnimation(0, "animation", false);
        time = 0f;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);
        // True on exactly one frame: with boomDuration 0.6, time 0.59 and delta 0.016 it fires,
        // and the next frame starts at 0.606 and does not.
        if (time < boomDuration && time + delta >= boomDuration) {
            boom();
        }
        // Same crossing test for removal, so removeBullet runs once even if act keeps being called
        // afterwards.
        if (time < duration && time + delta >= duration) {
            removeBullet();
        }
        time += delta;
    }

    private void boom() {
        DelayedRemovalArray<BaseCollision> objects = GameScreen.getGamePanel().getObjects();
        // begin/end defer removals from the array until end(), so bullets removed inside the loop
        // do not disturb the iteration.
        objects.begin();
        for (BaseCollision baseCollision : objects) {
            if (!baseCollision.inScreen()) {
                continue;
            }
            if (baseCollision instanceof BossPart) {
                //不作为有效碰撞
            } else if (baseCollision instanceof MobPlane) {
                MobPlane mobPlane = (MobPlane) baseCollision;
                mobPlane.setSilenceDead(true);
                // MathUtils.random(int, int) is inclusive, so each plane loses 500 to 600.
                // silenceDead is switched back off right after, so later hits on the same plane
                // behave normally.
                mobPlane.bloodLoss(MathUtils.random(500, 600));
                mobPlane.setSilenceDead(false);
            } else if (baseCollision instanceof BossPlane) {
                //非主boss
                BossPlane bossPlane = (BossPlane) baseCollision;
                // Only bosses whose bean reports isBoss() false take damage; the main boss is left
                // untouched.
                if (!bossPlane.getBossBean().isBoss()) {
                    bossPlane.bloodLoss(MathUtils.random(500, 600));
                }
            } else if (baseCollision instanceof Bullet) {
                Bullet bullet = (Bullet) baseCollision;
                // Only bullets whose collide type value is 8 are cleared; all others are left
                // alone.
                if (bullet.getCollideType().getType() == 8) {
                    bullet.removeBullet();
                }
            }
        }
        objects.end();
    }

    /**
     * Intentionally empty, because all effects come from boom().
     */
    @Override
    public void doCollision(BaseCollision baseCollision) {

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The animation is centred on the actor's centre each frame, so it follows any movement
        // applied in act.
        baseAnimation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        baseAnimation.draw(batch, parentAlpha);
    }

}
