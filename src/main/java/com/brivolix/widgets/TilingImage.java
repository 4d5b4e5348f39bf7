package com.brivolix.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Fills its size with copies of a region laid side by side from the bottom-left corner; the last
 * row and column are cut to fit.
 */
public class TilingImage extends Actor {
    private final TextureRegion region;
    private final TextureRegion part = new TextureRegion();

    public TilingImage(TextureRegion region) {
        this.region = region;
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float tileW = region.getRegionWidth(), tileH = region.getRegionHeight();
        for (float y = 0; y < getHeight(); y += tileH) {
            float h = Math.min(tileH, getHeight() - y);
            for (float x = 0; x < getWidth(); x += tileW) {
                float w = Math.min(tileW, getWidth() - x);
                // a cut tile keeps its bottom-left part of the region
                part.setRegion(region, 0, (int) (tileH - h), (int) w, (int) h);
                batch.draw(part, getX() + x, getY() + y, w, h);
            }
        }
        batch.setColor(Color.WHITE);
    }
}
