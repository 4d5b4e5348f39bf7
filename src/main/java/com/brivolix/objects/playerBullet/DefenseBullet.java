/*
 * A bullet that circles the given PlayerPlane. initBullet centres it on the plane, and each act()
 * first pushes the radius out toward 120 at 120 units per second. It then advances an eased spin
 * that completes one turn every 1.5 s, and places and rotates the bullet at that angle around the
 * plane's centre. After absorb() the radius shrinks at 300 units per second, and the bullet
 * removes itself once the radius reaches zero. Each hit also plays a sound picked by level.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.playerObject.PlayerPlane;

/**
 * 防御子弹
 */
public class DefenseBullet extends Bullet {
    private static final float ACCELERATE_TIME = 0.25f;
    private static final float ROTATION_ACCELERATION = 1920f;
    private static final float TOTAL_TIME = 1.5f;

    private float angleBase;
    float angleWithBase;
    private float rotationTime;

    private float MAX_DISTANCE = 120f;
    private float distance = 0;

    PlayerPlane playerPlane;

    private boolean absorbed = false;

    public boolean isAbsorbed() {
        return absorbed;
    }

    private int level;


    public void setLevel(int level) {
        this.level = level;
    }

    public DefenseBullet() {
        super(Assets.instance.game.findRegion("bullet42"), CollideAssets.playerBullet);

        polygon.setVertices(new float[]{
                43, 43, 71, 43, 71, 77, 43, 77,
        });
    }

    /**
     * playerPlane must not be null, because act() reads its centre every frame. Distance, absorbed
     * and rotationTime are reset so a reused instance starts again at the plane's centre.
     */
    public void initBullet(float damage, PlayerPlane playerPlane, float angle) {
        super.initBullet(damage, 0, 0);
        this.playerPlane = playerPlane;

        angleBase = angle;
        angleWithBase = angleBase;

        setPosition(playerPlane.getX(1), playerPlane.getY(1), Align.center);
        distance = 0;

        absorbed = false;

        rotationTime = 0;
    }

    @Override
    public void act(float delta) {

        if (absorbed) {
            // From the full 120 radius this collapses in 0.4 s. Clamping at 0 lets the exact
            // equality test below fire.
            distance = Math.max(distance - 300f * delta, 0);
            if (distance == 0) {
                removeBullet();
            }
        } else {
            // Starting from 0, the radius reaches the 120 cap after one second and stays there
            // until absorb().
            distance = Math.min(distance + 120f * delta, MAX_DISTANCE);
        }

        updateRotation(delta);
        // The +90 makes angle 0 point straight up: cos(90°)=0 and sin(90°)=1, so at distance 120
        // the bullet sits 120 units above the plane's centre.
        setPosition(
                playerPlane.getX(1) + MathUtils.cos(MathUtils.degreesToRadians * (angleWithBase + 90)) * distance,
                playerPlane.getY(1) + MathUtils.sin(MathUtils.degreesToRadians * (angleWithBase + 90)) * distance
        , Align.center);

        setRotation(angleWithBase);
    }

    @Override
    public void doCollision(BaseCollision enemyPlane) {
        super.doCollision(enemyPlane);
        SoundManager.getInstance().onDefenseBulletHit(level);
    }

    private void updateRotation(float delta) {
        rotationTime += delta;
        // Wrapping keeps rotationTime in [0, 1.5), so each turn restarts from angleBase.
        rotationTime %= TOTAL_TIME;


        // pow2 eases the spin in and out. At the halfway point (0.75 s) the fraction is 0.5, so
        // the angle is angleBase + 180.
        angleWithBase = angleBase + Interpolation.pow2.apply(rotationTime / TOTAL_TIME) * 360;
        angleWithBase %= 360;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void absorb() {
        absorbed = true;
    }
}
