package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.CollideAssets;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.screen.GameScreen;

/**
 * Homing bullet. It picks the enemy nearest to it on screen and turns toward it at TURN_SPEED
 * degrees per second; when the target dies it picks the next one, up to maxTrackCount targets.
 */
public class PlayerTrackBullet extends PlayerBullet {
    private static final float TURN_SPEED = 360;

    protected BaseCollision target;
    private int maxTrackCount = Integer.MAX_VALUE;
    private int trackCount;

    public PlayerTrackBullet() {
        super();
    }

    public void setMaxTrackCount(int maxTrackCount) {
        this.maxTrackCount = maxTrackCount;
    }

    /**
     * A positive number in the bullet's extra limits how many targets it takes.
     */
    public void initExtra(String extra) {
        try {
            int count = Integer.parseInt(extra.trim());
            if (count > 0) {
                maxTrackCount = count;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // no limit given
        }
    }

    @Override
    public void act(float delta) {
        actTrack(delta);
        super.act(delta);
    }

    protected void actTrack(float delta) {
        if ((target == null || !target.alive) && trackCount < maxTrackCount) {
            findObject(getX(Align.center), getY(Align.center));
        }
        turnToTarget(delta);
    }

    /**
     * Takes the living enemy nearest to (x, y) whose centre is on screen, or none.
     */
    protected void findObject(float x, float y) {
        target = null;
        Rectangle view = GameScreen.getGamePanel().getVisibleBounds();
        float best = Float.MAX_VALUE;
        for (BaseCollision object : GameScreen.getGamePanel().getObjects()) {
            if (!object.alive || (CollideAssets.playerBullet.getFear() & object.collideType.getType()) == 0
                    || (CollideAssets.playerBullet.getType() & object.collideType.getFear()) == 0) {
                continue;
            }
            float ox = object.getX(Align.center), oy = object.getY(Align.center);
            if (!view.contains(ox, oy)) {
                continue;
            }
            float d = (ox - x) * (ox - x) + (oy - y) * (oy - y);
            if (d < best) {
                best = d;
                target = object;
            }
        }
        if (target != null) {
            trackCount++;
        }
    }

    protected void turnToTarget(float delta) {
        if (target == null || !target.alive) {
            return;
        }
        float angle = MathUtils.atan2(target.getY(Align.center) - getY(Align.center),
                target.getX(Align.center) - getX(Align.center)) * MathUtils.radiansToDegrees;
        // The shortest turn, in -180..180.
        float diff = ((angle - getRotation()) % 360 + 540) % 360 - 180;
        float step = TURN_SPEED * delta;
        setRotation(getRotation() + MathUtils.clamp(diff, -step, step));
    }

    @Override
    public void reset() {
        super.reset();
        target = null;
        trackCount = 0;
        maxTrackCount = Integer.MAX_VALUE;
    }
}
