/*
 * A penetrating vortex bullet that stays invisible for ABSORB_WAIT seconds after initBullet, then
 * appears at the player plane's centre plus a configured offset, plays the shoot sound for its
 * level, and grows from half to full scale while it moves. act only counts the wait down; once it
 * reaches zero, normalAct runs the inherited movement, the animation and the scaling. Besides
 * whatever the parent accepts, it counts any Bullet as touched, and its collision polygon is a
 * boom area of AREA_RADIUS built from the bullet20 region.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class PlayerBlackHoleBullet extends PlayerPenetrateBullet {
    /**
     * Radius passed to Constant.createBoomArea for the collision polygon.
     */
    public static final int AREA_RADIUS = 80;//实际大小
    /**
     * Seconds the bullet stays hidden and inactive after initBullet.
     */
    public static final float ABSORB_WAIT = 0.7f;

    private PlayerPlane playerPlane;
    private BaseAnimation animation;
    private int level;

    private float initWait;
    private boolean inited;

    private float scaleTime, scaleDuration;

    private float xOffset, yOffset;

    PlayerBlackHoleBullet() {
        textureRegion = Assets.instance.game.findRegion("bullet20");
        setCollideType(CollideAssets.playerBlackHole);
        polygon.setVertices(Constant.createBoomArea(textureRegion, AREA_RADIUS));
        // shouldUseAnimation always returns true, so the looping "animation2" vortex is always
        // created and the texture pass is suppressed.
        if (shouldUseAnimation()) {
            animation = new BaseAnimation(Assets.instance.assetManager.get("animations/xuanwo.json", SkeletonData.class));
            animation.setAnimation(0, "animation2", true);
            noDrawTexture = true;
        }
        init();
    }

    @Override
    public boolean touchAnother(BaseCollision another) {
        // Any bullet counts as touched, regardless of the collide masks the parent checks.
        if (another instanceof Bullet) {
            return true;
        }
        return super.touchAnother(another);
    }

    @Override
    public void initBullet(float startX, float startY, float rotate) {
        super.initBullet(startX, startY, rotate);
        // Cached here but read only when the bullet is revealed, after the wait.
        playerPlane = GameScreen.getGamePanel().getPlayerPlane();
        setVisible(false);
        initWait = ABSORB_WAIT;
        inited = false;
        scaleTime = 0f;
        // Growth time, e.g. a visible height of 1280 and startY 320 give 1280 / 320 / 2 = 2 s. A
        // startY of 0 gives infinity, and the scale then stays at 0.5.
        scaleDuration = GameScreen.getGamePanel().getVisibleBounds().height / startY / 2f;
        updateScale(0.5f);
    }

    public void setBulletStartOffset(float xOffset, float yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void act(float delta) {
        if (initWait > 0) {
            initWait -= delta;
        }
        // Also true straight after reset(), because reset() sets initWait to 0.
        if (initWait <= 0) {
            // One-time reveal; the inited flag keeps the sound and the repositioning from
            // repeating on later frames.
            if (!inited) {
                SoundManager.getInstance().onBlackHoleShoot(level);
                inited = true;
                setVisible(true);
                // Uses where the plane is after the wait, not where it was at initBullet, so the
                // shot leaves from the plane's current position.
                setPosition(playerPlane.getX(Align.center) + xOffset, playerPlane.getY(Align.center) + yOffset, Align.center);
            }
            normalAct(delta);
        }
    }

    private void normalAct(float delta) {
        // The inherited movement runs only after the wait, so the bullet does not travel while
        // hidden.
        super.act(delta);
        if (shouldUseAnimation()) {
            animation.act(delta);
        }
        scaleTime += delta;
        // Scale rises linearly from 0.5 and is capped at 1; with scaleDuration 2 it is 0.75 after
        // 1 s and 1 from 2 s on.
        updateScale(Math.min(0.5f + scaleTime * 0.5f / scaleDuration, 1f));
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the pending reveal; initBullet sets the wait again on the next use.
        initWait = 0;
        inited = false;
    }

    private void updateScale(float scale) {
        setScale(scale);
        if (shouldUseAnimation()) {
            // Keeps the vortex animation the same size as the actor's scale.
            animation.setScale(scale);
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shouldUseAnimation()) {
            // The animation is drawn first, so anything super.draw renders sits on top of it.
            animation.setPosition(getX(Align.center), getY(Align.center));
            animation.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    private boolean shouldUseAnimation() {
        return true;
    }
}
