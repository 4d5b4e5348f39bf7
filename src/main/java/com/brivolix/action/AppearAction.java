package com.brivolix.action;

import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.mobObject.MobPlane;

/**
 * Brings a mob in along its path: after the delay it flies from point to point (x,y pairs in
 * world units) at speed, each segment with its own speed factor and acceleration, and waits at a
 * point for that point's delay. Mode 0 ends at the last point and the mob stands by there; any
 * other mode loops the path and never ends.
 */
public class AppearAction extends BaseAction {
    private final float delay;
    private final float[] path;
    private final float speed;
    private final int mode;
    private final float[] positionDelays;
    private final float[] positionSpeedModifies;
    private final float[] positionAccels;
    private float delayTime;
    private int point;
    private float segmentSpeed;
    private float travelled;
    private float waitTime;
    private boolean started;
    private boolean end;

    public AppearAction(MobPlane plane, float delay, float[] path, float speed, int mode,
                        float[] positionDelays, float[] positionSpeedModifies, float[] positionAccels) {
        super(plane);
        this.delay = delay;
        this.path = path;
        this.speed = speed;
        this.mode = mode;
        this.positionDelays = positionDelays;
        this.positionSpeedModifies = positionSpeedModifies;
        this.positionAccels = positionAccels;
        plane.setLoopAppear(mode != 0);
    }

    /** Counts the delay down; true while it has not run out, and the mob waits hidden. */
    public boolean isDelaying(float delta) {
        if (delayTime >= delay) {
            return false;
        }
        delayTime += delta;
        return delayTime < delay;
    }

    @Override
    public void act(float delta) {
        if (end || path == null || path.length < 2) {
            end = true;
            return;
        }
        if (!started) {
            started = true;
            plane.setEnemyState(MobPlane.EnemyState.Appear);
            plane.setPosition(path[0], path[1], Align.center);
            startPoint(0);
        }
        if (waitTime > 0) {
            waitTime -= delta;
            return;
        }
        int points = path.length / 2;
        float move = 0;
        while (delta > 0 && point < points - 1) {
            float accel = value(positionAccels, point, 0);
            segmentSpeed = Math.max(1f, segmentSpeed + accel * delta);
            move = segmentSpeed * delta;
            float x0 = path[point * 2], y0 = path[point * 2 + 1];
            float x1 = path[point * 2 + 2], y1 = path[point * 2 + 3];
            float length = (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
            if (travelled + move < length) {
                travelled += move;
                float k = travelled / length;
                plane.setPosition(x0 + (x1 - x0) * k, y0 + (y1 - y0) * k, Align.center);
                return;
            }
            // The segment is done: the rest of the step carries on after the point's wait.
            delta -= (length - travelled) / segmentSpeed;
            plane.setPosition(x1, y1, Align.center);
            startPoint(point + 1);
            if (waitTime > 0) {
                return;
            }
        }
        if (point >= points - 1) {
            onPathEnd();
        }
    }

    private void startPoint(int index) {
        point = index;
        travelled = 0;
        segmentSpeed = speed * value(positionSpeedModifies, index, 1);
        waitTime = value(positionDelays, index, 0);
    }

    private void onPathEnd() {
        if (mode == 0) {
            plane.setBasePositionX(path[path.length - 2]);
            plane.setBasePositionY(path[path.length - 1]);
            plane.setEnemyState(MobPlane.EnemyState.StandBy);
            end = true;
        } else {
            plane.setPosition(path[0], path[1], Align.center);
            startPoint(0);
        }
    }

    private static float value(float[] values, int index, float otherwise) {
        return values != null && index < values.length ? values[index] : otherwise;
    }

    @Override
    public boolean checkEnd() {
        return end;
    }

    public float getDelay() {
        return delay;
    }

    public float getSpeed() {
        return speed;
    }

    public float[] getPath() {
        return path;
    }
}
