package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brivolix.assets.Assets;
import com.brivolix.unityUtils.BackgroundBean;

/**
 * The background a stage names (backgroundId other than 0): its layers, from the back, each a
 * region of the background atlas scrolling at its own speed.
 */
public class NewGameBg extends AbstractGameBg {
    private final TextureRegion[] regions;
    private final float[] speeds;
    private final float[] offsets;

    public NewGameBg(BackgroundBean[] backgroundBeans, int backgroundId) {
        regions = new TextureRegion[backgroundBeans.length];
        speeds = new float[backgroundBeans.length];
        offsets = new float[backgroundBeans.length];
        for (int i = 0; i < backgroundBeans.length; i++) {
            regions[i] = Assets.instance.bgNormal1.findRegion(backgroundBeans[i].getImage());
            speeds[i] = backgroundBeans[i].getSpeed();
        }
    }

    @Override
    protected void scroll(float delta) {
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] += speeds[i] * delta;
        }
    }

    @Override
    protected void drawLayers(Batch batch) {
        for (int i = 0; i < regions.length; i++) {
            drawTiled(batch, regions[i], offsets[i]);
        }
    }
}
