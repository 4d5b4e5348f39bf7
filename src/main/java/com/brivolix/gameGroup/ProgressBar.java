package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A bar image showing a ratio (0 to 1) by its width; the width it has when wrapped is the full bar.
 */
public class ProgressBar {
    private final Image bar;
    private final float fullWidth;

    public ProgressBar(Image bar) {
        this.bar = bar;
        fullWidth = bar.getWidth();
    }

    public void update(float ratio) {
        bar.setWidth(fullWidth * ratio);
        // A nine-patch still draws its edges at width 0.
        bar.setVisible(ratio > 0);
    }
}
