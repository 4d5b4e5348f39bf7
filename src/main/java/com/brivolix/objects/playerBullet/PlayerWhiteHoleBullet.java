/*
 * A player projectile that grows from half to full scale as it flies and bursts once: on first
 * contact with an enemy plane or boss part, or when its center reaches 82% of the base screen
 * height. The burst spawns a pooled area bullet at a quarter of this bullet's damage, plus a fan
 * of pooled tracking missiles. The missile count, damage and speed come from setMissileInfo, and
 * the sound level comes from setLevel, so both setters must be called before the burst. initBullet
 * clears the burst flag and the scale timer, so a pooled instance starts fresh.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.constants.Constant;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.objects.boss.BossPart;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class PlayerWhiteHoleBullet extends PlayerBullet {
    public static final int AREA_RADIUS = 80;

    private BaseAnimation animation;
    private int missileCount;
    private float missileDamage;
    private float missileSpeed;
    private boolean boomed;
    private float scaleDuration;
    private float scaleTime;
    private int level;

    PlayerWhiteHoleBullet() {
        textureRegion = Assets.instance.game.findRegion("bullet43");
        polygon.setVertices(Constant.createBoomArea(textureRegion, AREA_RADIUS));
        if (shouldUseAnimation()) {
            animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/xuanwo.json"));
            animation.setAnimation(0, "animation", true);
            noDrawTexture = true;
        }
        init();
    }

    @Override
    public void doCollision(BaseCollision another) {
        if (another instanceof BaseEnemyPlane || another instanceof BossPart) {
            // The flag limits the burst to the first hit, but super.doCollision still runs on
            // every hit against a valid target.
            if (!boomed) {
                boom(another);
            }
            super.doCollision(another);
        }
    }

    private void boom(BaseCollision another) {
        boomed = true;
        shootBoomBullet(another);
        shootMissiles();
    }

    private void shootBoomBullet(BaseCollision another) {
        SoundManager.getInstance().onWhiteHoleBoom(level);
        PlayerWhiteHoleBoomBullet bullet = Pools.obtain(PlayerWhiteHoleBoomBullet.class);
        // The area bullet has zero speed and angle, so it stays where it is placed. On a hit, the
        // struck object goes to addDisableObject; the top-of-screen burst passes null and skips
        // that call.
        bullet.initBullet(damage / 4, 0, 0);
        if (another != null)
            bullet.addDisableObject(another);
        bullet.setPosition(getX(Align.center), getY(Align.center), Align.center);
        GameScreen.getGamePanel().addPlayerBullet(bullet, 1);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (shouldUseAnimation())
            animation.act(delta);
        scaleTime += delta;
        // Scale rises linearly from 0.5 to 1 over scaleDuration and is then clamped. For example,
        // if scaleDuration is 1s, the scale is 0.75 at 0.5s.
        updateScale(Math.min(0.5f + scaleTime * 0.5f / scaleDuration, 1));
        // boom once it reaches the upper part of the screen
        if (getY(Align.center) >= 0.82f * Constant.BASE_HEIGHT && !boomed) {
            boom(null);
            // Only the top-of-screen burst removes the bullet here; the collision path leaves
            // removal to the inherited collision handling.
            removeBullet();
        }
    }

    private void shootMissiles() {
        SoundManager.getInstance().onWhiteHoleShootMissile(level);
        // Missiles fan symmetrically around 90 degrees. For missileCount 5: times=2 and step=60,
        // so angles are 150/30, then 120/60, and the odd count adds one at 90.
        int times = missileCount / 2;
        float step = 180f / (times + 1);
        for (int i = 1; i <= times; i++) {
            float angle = (times - i + 1) * step / 2;
            shootMissile(90 + angle);
            shootMissile(90 - angle);
        }
        if ((missileCount & 1) == 1)
            shootMissile(90);
    }

    private void shootMissile(float angle) {
        PlayerTrackBullet bullet = Pools.obtain(PlayerTrackBullet.class);
        bullet.initRegion(Assets.instance.game.findRegion("bullet18"), 18);
        bullet.setPosition(getX(Align.center), getY(Align.center), Align.center);
        bullet.initBullet(missileDamage, missileSpeed, angle);
        GameScreen.getGamePanel().addPlayerBullet(bullet, 1);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shouldUseAnimation()) {
            animation.setPosition(getX(Align.center), getY(Align.center));
            animation.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    public void setMissileInfo(int missileCount, float missileDamage, float missileSpeed) {
        this.missileCount = missileCount;
        this.missileDamage = missileDamage;
        this.missileSpeed = missileSpeed;
    }

    @Override
    public void initBullet(float damageD, float speedD, float angleD) {
        super.initBullet(damageD, speedD, angleD);
        boomed = false;
        // The grow time is half the time needed to cross the visible height at this speed. For
        // example, a height of 1280 at speed 640 gives 1s.
        this.scaleDuration = GameScreen.getGamePanel().getVisibleBounds().height / speedD / 2;
        this.scaleTime = 0;
        updateScale(0.5f);
    }

    private void updateScale(float scale) {
        setScale(scale);
        if (shouldUseAnimation()) {
            animation.setScale(scale);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    private boolean shouldUseAnimation() {
        return true;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
