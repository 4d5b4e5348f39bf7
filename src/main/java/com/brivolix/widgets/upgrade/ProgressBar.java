package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** A bar whose layout width is the full bar, and a label that reads "have/need". */
public class ProgressBar {
    private final Actor bar;
    private final float fullWidth;
    private final Label label;

    public ProgressBar(Actor bar, Label label) {
        this.bar = bar;
        this.label = label;
        fullWidth = bar.getWidth();
    }

    public void setProgress(int have, int need) {
        float ratio = need <= 0 ? 1 : MathUtils.clamp((float) have / need, 0, 1);
        bar.setWidth(fullWidth * ratio);
        bar.setVisible(ratio > 0);
        label.setText(have + "/" + need);
    }
}
