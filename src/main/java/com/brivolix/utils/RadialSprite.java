package com.brivolix.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * A region clipped to a sector, drawn like a cooldown mask: with angle a (degrees, clockwise from
 * twelve o'clock) it covers the part from a to 360, so it shrinks as the angle grows. The sector
 * is drawn as triangles from the centre, one per eighth of the turn, sent as degenerate quads so
 * any Batch can draw them.
 */
public class RadialSprite extends BaseDrawable {
    private final TextureRegion region;
    private final float[] vertices = new float[20];
    private float angle;

    public RadialSprite(TextureRegion region) {
        this.region = region;
        setMinWidth(region.getRegionWidth());
        setMinHeight(region.getRegionHeight());
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        float color = batch.getPackedColor();
        float start = MathUtils.clamp(angle, 0, 360);
        while (start < 360) {
            // the next multiple of 45 degrees: a corner or an edge middle of the square
            float end = Math.min(360, (float) Math.floor(start / 45 + 1) * 45);
            setVertex(0, 0, 0, x, y, width, height, color);
            setVertex(1, MathUtils.sinDeg(start), MathUtils.cosDeg(start), x, y, width, height, color);
            setVertex(2, MathUtils.sinDeg(end), MathUtils.cosDeg(end), x, y, width, height, color);
            setVertex(3, MathUtils.sinDeg(end), MathUtils.cosDeg(end), x, y, width, height, color);
            batch.draw(region.getTexture(), vertices, 0, 20);
            start = end;
        }
    }

    /**
     * Puts vertex i where the ray of direction (dx, dy) from the centre meets the edge of the
     * square (the centre itself for 0, 0), mapped to the drawn bounds and the region's texture
     * coordinates.
     */
    private void setVertex(int i, float dx, float dy, float x, float y, float width, float height, float color) {
        float max = Math.max(Math.abs(dx), Math.abs(dy));
        float px = max == 0 ? 0 : dx / max;
        float py = max == 0 ? 0 : dy / max;
        int k = i * 5;
        vertices[k] = x + (px + 1) / 2 * width;
        vertices[k + 1] = y + (py + 1) / 2 * height;
        vertices[k + 2] = color;
        vertices[k + 3] = region.getU() + (px + 1) / 2 * (region.getU2() - region.getU());
        vertices[k + 4] = region.getV2() + (py + 1) / 2 * (region.getV() - region.getV2());
    }
}
