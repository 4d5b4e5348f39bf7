package com.brivolix.action;

import com.brivolix.objects.mobObject.MobPlane;

/**
 * The wave's sway once every mob has come in: while standing by, the mob runs round the shake
 * path (offsets from its base position, x,y pairs) at the shake speed for the shake time, then
 * settles back on its base position.
 */
public class ShakeAction extends BaseAction {
    private final float time;
    private final float[] path;
    private final float speed;
    private float stateTime;
    private float travelled;
    private float offsetX, offsetY;
    private boolean end;

    public ShakeAction(MobPlane plane, float time, float[] path, float speed) {
        super(plane);
        this.time = time;
        this.path = path;
        this.speed = speed;
    }

    @Override
    public void act(float delta) {
        if (end) {
            return;
        }
        stateTime += delta;
        if (path == null || path.length < 4 || stateTime >= time) {
            moveTo(0, 0);
            end = true;
            return;
        }
        if (plane.getEnemyState() != MobPlane.EnemyState.StandBy) {
            return;
        }
        travelled += speed * delta;
        float length = 0;
        int points = path.length / 2;
        // Walks the closed loop of offsets to the point at the travelled distance.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < points; i++) {
                int j = (i + 1) % points;
                float x0 = path[i * 2], y0 = path[i * 2 + 1], x1 = path[j * 2], y1 = path[j * 2 + 1];
                float seg = (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
                if (pass == 1 && seg > 0 && travelled <= length + seg) {
                    float k = (travelled - length) / seg;
                    moveTo(x0 + (x1 - x0) * k, y0 + (y1 - y0) * k);
                    return;
                }
                length += seg;
            }
            if (pass == 0) {
                if (length <= 0) {
                    return;
                }
                travelled %= length;
                length = 0;
            }
        }
    }

    private void moveTo(float x, float y) {
        plane.moveBy(x - offsetX, y - offsetY);
        offsetX = x;
        offsetY = y;
    }

    @Override
    public boolean checkEnd() {
        return end;
    }
}
