/*
 * Alternates between waiting a random 2 to 5 seconds and flying one to four shooting-star particle
 * effects diagonally down and to the left across the screen. act dispatches on showing:
 * startShowing picks the count, resets and places the effects, and updateShowing moves them until
 * every one is off screen, when startWait begins a new wait. The constructor starts in the waiting
 * state, so the first stars appear only after a wait.
 */
package com.brivolix.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;

/** 出现；在wait的状态下等待一段随机时间
 * 消失：若所有烟花都消失，再进入出现状态 */
public class ShootingStarsContainer extends Actor {
    private static final float UNIQUE_THRESHOLD= 50; // 单位：像素。 限定同时存在（看得见）的多个烟花之间的垂直距离
    private static final float MIN_START_Y = 0.3f;  // 轨迹的起始点
    private static final float MAX_START_Y = 1.3f;
    private static final float OUTSIDE_X = -200; // 判定是否已经离开视野
    private static final float OUTSIDE_Y = -200;
    private static final float MIN_WAIT_DURATION = 2f;
    private static final float MAX_WAIT_DURATION = 5f;
    private static final int MAX_STARS = 4;

    private static final float MIN_START_OFFSCREEN_DIST_RATIO = 0; // 开始时，给个偏移，不然都集中在右上角
    private static final float MAX_START_OFFSCREEN_DIST_RATIO = 1;
    /**
     * Velocity in pixels per second on each axis, also used to push start points off screen.
     */
    private static final float DELTA_X = -600;
    private static final float DELTA_Y = -600;

    /**
     * During a show only the first count entries of effects and positions are in use.
     */
    private ParticleEffect[] effects = new ParticleEffect[MAX_STARS];
    private int count;
    private Vector2[] positions;

    public ShootingStarsContainer() {
        super();
        // The other effects are copies of this loaded one, so all share its emitter setup.
        effects[0] = new ParticleEffect();
        effects[0].load(Gdx.files.internal("animations/particle/tw"),
                Assets.instance.ui);
        // Effects then leave the batch blend function as they set it; draw restores the saved
        // functions once after all effects instead.
        effects[0].setEmittersCleanUpBlendFunction(false);
        for (int i = 1; i < MAX_STARS; i++) {
            effects[i] = new ParticleEffect(effects[0]);
            effects[i].setEmittersCleanUpBlendFunction(false);
        }
        positions = new Vector2[MAX_STARS];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Vector2();
        }
        startWait();
    }

    private boolean showing;

    private float waitTime;
    private float waitDuration;

    @Override
    public void act(float delta) {
        if (showing) {
            updateShowing(delta);
        } else {
            updateWaiting(delta);
        }
    }

    private void updateWaiting(float delta) {
        waitTime += delta;
        if (waitTime >= waitDuration) {
            startShowing();
        }
    }

    /**
     * Start heights picked so far in the current show, indexed like effects; only entries below i
     * are compared.
     */
    float[] tmp = new float[MAX_STARS];
    /**
     * Draws heights between 0.3 and 1.3 screen heights and retries until one is at least
     * UNIQUE_THRESHOLD away from every earlier pick in this show.
     */
    private float getUniqueY(int i) {
        retry:
        while (true) {
            float result = MathUtils.random(MIN_START_Y, MAX_START_Y) * Configuration.adjustScreenHeight;
            for (int j = 0; j < i; ++j) {
                if (Math.abs(tmp[j] - result) < UNIQUE_THRESHOLD) {
                    continue retry;
                }
            }
            tmp[i] = result;
            return result;
        }
    }

    private void startShowing() {
        showing = true;
        // Both bounds are inclusive, so one to four stars.
        count = MathUtils.random(1, MAX_STARS);
        for (int i = 0; i < count; ++i) {
            // reset restarts a reused effect from scratch before it is placed.
            effects[i].reset();
            effects[i].start();

            float startY = getUniqueY(i);
            // v ends up in -1..0, and times the negative deltas it puts the start up to 600 pixels
            // right of the screen edge and as much higher; with v -0.5 a star starts at width plus
            // 300 and startY plus 300.
            float v = MathUtils.random(MIN_START_OFFSCREEN_DIST_RATIO, MAX_START_OFFSCREEN_DIST_RATIO);
            v = -v;
            positions[i].set(Configuration.adjustScreenWidth + v*DELTA_X, startY + v*DELTA_Y);
        }
    }

    protected void updateShowing(float delta) {
        boolean allOutside = true;
        for (int i = 0; i < count; ++i) {
            // Each star moves 600 pixels left and 600 down per second; one starting at x 1320
            // passes OUTSIDE_X after about 2.5 seconds.
            positions[i].add(delta * DELTA_X, delta * DELTA_Y);
            effects[i].setPosition(positions[i].x, positions[i].y);
            effects[i].update(delta);
            if (!isOutside(positions[i])) {
                allOutside = false;
            }
        }
        // The show ends only when every star has left; a single visible star keeps all of them
        // updating.
        if (allOutside) {
            startWait();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (showing) {
            // Saved before the effects draw because they may change the blend functions and, with
            // the setting above, do not restore them.
            int oldSrcFuncColor = batch.getBlendSrcFunc();
            int oldSrcFuncAlpha = batch.getBlendSrcFuncAlpha();
            int oldDstFuncColor = batch.getBlendDstFunc();
            int oldDstFuncAlpha = batch.getBlendDstFuncAlpha();

            for (int i = 0; i < count; ++i) {
                effects[i].draw(batch);
            }
            batch.setBlendFunctionSeparate(oldSrcFuncColor, oldDstFuncColor, oldSrcFuncAlpha, oldDstFuncAlpha);
        }
    }

    private void startWait() {
        showing = false;
        waitTime = 0;
        waitDuration = MathUtils.random(MIN_WAIT_DURATION, MAX_WAIT_DURATION);
    }
    /**
     * Passing either the left or the bottom limit counts; stars never move right or up, so none
     * comes back.
     */
    private boolean isOutside(Vector2 pos) {
        return pos.x < OUTSIDE_X || pos.y < OUTSIDE_Y;
    }

}
