package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.math.MathUtils;

/**
 * Bubble bullet. It sways across its course, WOBBLE units each way WOBBLE_RATE times a second,
 * and swells from half to full size during its first GROW_TIME seconds.
 */
public class PlayerPapawBullet extends PlayerBullet {
    private static final float WOBBLE = 20f;
    private static final float WOBBLE_RATE = 2f;
    private static final float GROW_TIME = 0.5f;

    private float time;
    private float lastSway;

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        // Only the change of the sway is added, so the course itself stays straight.
        float sway = WOBBLE * MathUtils.sin(MathUtils.PI2 * WOBBLE_RATE * time);
        float step = sway - lastSway;
        lastSway = sway;
        moveBy(-step * MathUtils.sinDeg(getRotation()), step * MathUtils.cosDeg(getRotation()));
        setScale(MathUtils.lerp(0.5f, 1f, Math.min(time / GROW_TIME, 1f)));
    }

    @Override
    public void reset() {
        super.reset();
        time = 0;
        lastSway = 0;
    }
}
