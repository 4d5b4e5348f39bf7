package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

/**
 * Bullet that follows a path of x,y points given relative to where it is fired, with y pointing
 * along the firing direction. It runs along the path at its speed, facing its way, and flies on
 * straight after the last point.
 */
public class PlayerPathBullet extends PlayerBullet {
    private float[] path;
    private float startX, startY, baseRotation;
    private float distance;

    public void initPath(float[] path) {
        this.path = path;
        startX = getX(Align.center);
        startY = getY(Align.center);
        baseRotation = getRotation() - 90;
        distance = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (path == null || !alive) {
            return;
        }
        distance += speed * delta;
        // Walks the path from its start to the point that lies distance along it.
        float left = distance, px = 0, py = 0;
        for (int i = 0; i < path.length; i += 2) {
            float nx = path[i], ny = path[i + 1];
            float length = (float) Math.sqrt((nx - px) * (nx - px) + (ny - py) * (ny - py));
            if (left <= length) {
                float t = length == 0 ? 1 : left / length;
                placeOnPath(px + (nx - px) * t, py + (ny - py) * t, nx - px, ny - py);
                return;
            }
            left -= length;
            px = nx;
            py = ny;
        }
        // Past the end: the bullet keeps the last heading and flies straight.
        path = null;
    }

    private void placeOnPath(float px, float py, float dx, float dy) {
        float cos = MathUtils.cosDeg(baseRotation), sin = MathUtils.sinDeg(baseRotation);
        setPosition(startX + px * cos - py * sin, startY + px * sin + py * cos, Align.center);
        if (dx != 0 || dy != 0) {
            setRotation(baseRotation + MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees);
        }
    }

    @Override
    public void reset() {
        super.reset();
        path = null;
    }
}
