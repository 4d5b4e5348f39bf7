package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;

/**
 * Bullet thrown at the spot where the player is when it starts. The aim is kept within angleLimit
 * degrees of straight down; the flight to the spot takes distance / speed seconds along
 * checkInterPolation(), and on arrival the bullet bursts with boom().
 */
public class EnemyTargetBullet extends EnemyBullet {
    protected float angleLimit = 180f;

    private boolean started;
    private float startX, startY, targetX, targetY;
    private float flightTime, flightDuration;

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        started = false;
    }

    @Override
    protected void initTail(int id) {
        initTail(id, textureRegion);
    }

    protected void initTail(int id, TextureRegion textureRegion) {
        super.initTail(id);
    }

    protected Interpolation checkInterPolation() {
        return Interpolation.linear;
    }

    // Aims on the first act, because the position is set after initBullet.
    private void start() {
        started = true;
        startX = getX(Align.center);
        startY = getY(Align.center);
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        float px = player.getX(Align.center), py = player.getY(Align.center);
        float distance = (float) Math.sqrt((px - startX) * (px - startX) + (py - startY) * (py - startY));
        float angle = MathUtils.atan2(py - startY, px - startX) * MathUtils.radiansToDegrees;
        // Straight down is -90; the offset from it is brought into -180..180 and clamped.
        float offset = ((angle + 90) % 360 + 540) % 360 - 180;
        angle = -90 + MathUtils.clamp(offset, -angleLimit, angleLimit);
        setRotation(angle);
        targetX = startX + distance * MathUtils.cosDeg(angle);
        targetY = startY + distance * MathUtils.sinDeg(angle);
        flightTime = 0;
        flightDuration = speed > 0 ? distance / speed : 0;
        // The flight below moves the bullet, not the straight motion of Bullet.
        speed = 0;
    }

    @Override
    public void act(float delta) {
        if (!started) {
            start();
        }
        super.act(delta);
        if (!alive) {
            return;
        }
        flightTime += delta;
        float progress = flightDuration > 0 ? Math.min(flightTime / flightDuration, 1f) : 1f;
        float p = checkInterPolation().apply(progress);
        setPosition(startX + (targetX - startX) * p, startY + (targetY - startY) * p, Align.center);
        if (progress >= 1f) {
            boom();
        }
    }

    /**
     * The bullet has reached its spot and goes.
     */
    protected void boom() {
        removeBullet();
    }
}
