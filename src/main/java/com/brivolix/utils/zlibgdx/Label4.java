package com.brivolix.utils.zlibgdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A label whose text is outlined: it is drawn in the outline colour shifted in the four
 * directions, then normally on top.
 */
public class Label4 extends Label {
    private static final float[] OFFSETS = {-1, 0, 1, 0, 0, -1, 0, 1};
    private final Color outlineColor = new Color(Color.BLACK);
    private final Color tmp = new Color();
    private float outlineWidth = 2;

    public Label4(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        BitmapFontCache cache = getBitmapFontCache();
        cache.tint(tmp.set(outlineColor).mul(1, 1, 1, getColor().a * parentAlpha));
        for (int i = 0; i < OFFSETS.length; i += 2) {
            cache.setPosition(getX() + OFFSETS[i] * outlineWidth, getY() + OFFSETS[i + 1] * outlineWidth);
            cache.draw(batch);
        }
        super.draw(batch, parentAlpha);
    }
}
