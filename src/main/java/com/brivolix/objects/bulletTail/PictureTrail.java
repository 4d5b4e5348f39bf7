package com.brivolix.objects.bulletTail;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;

/**
 * Trail of one picture behind a moving point. Its owner moves it every frame; it keeps the last
 * POINTS positions and draws the picture stretched between each pair, thinner and fainter toward
 * the end. Pooled: reset() forgets the positions.
 */
public class PictureTrail extends Actor implements Pool.Poolable {
    private static final int POINTS = 10;

    // x,y pairs, the newest first.
    private final FloatArray points = new FloatArray(POINTS * 2);
    protected TextureRegion region;

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        points.insert(0, getY());
        points.insert(0, getX());
        if (points.size > POINTS * 2) {
            points.setSize(POINTS * 2);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (region == null || points.size < 4) {
            return;
        }
        // A parent without transform shifts its children while drawing; the points get the same
        // shift.
        float dx = getX() - points.get(0), dy = getY() - points.get(1);
        float height = region.getRegionHeight() * getScaleY();
        float oldColor = batch.getPackedColor();
        float r = getColor().r, g = getColor().g, b = getColor().b, a = getColor().a * parentAlpha;
        int segments = points.size / 2 - 1;
        for (int i = 0; i < segments; i++) {
            float x1 = points.get(i * 2) + dx, y1 = points.get(i * 2 + 1) + dy;
            float x2 = points.get(i * 2 + 2) + dx, y2 = points.get(i * 2 + 3) + dy;
            float length = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
            if (length == 0) {
                continue;
            }
            // Segment i of n keeps (n - i) / n of the width and alpha.
            float fade = (segments - i) / (float) segments;
            batch.setColor(r, g, b, a * fade);
            batch.draw(region, x1, y1 - height / 2, 0, height / 2, length, height, 1, fade,
                    MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees);
        }
        batch.setPackedColor(oldColor);
    }

    @Override
    public void reset() {
        points.clear();
        setPosition(0, 0);
    }
}
