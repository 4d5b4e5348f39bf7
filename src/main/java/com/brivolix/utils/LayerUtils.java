package com.brivolix.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.assets.Configuration;

/** Full-screen black layers for fades and dimming. */
public class LayerUtils {
    private static Texture white;

    public static Image createLayer() {
        return createLayer(1f);
    }

    /** A black image over the whole adjusted screen with the given opacity. */
    public static Image createLayer(float alpha) {
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(1, 1, 1, 1);
            pixmap.fill();
            white = new Texture(pixmap);
            pixmap.dispose();
        }
        Image layer = new Image(white);
        layer.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        layer.setColor(0, 0, 0, alpha);
        return layer;
    }
}
