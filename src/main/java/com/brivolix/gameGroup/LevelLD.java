package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;

/**
 * The radar scan over the level map: a band of the tiled radar grid sweeps from the top of the
 * screen to the bottom every PERIOD seconds, brightest at its lower edge.
 */
public class LevelLD extends Actor {
    public static final String bgPath = "image/level_ld_map.png";
    private static final float PERIOD = 3f;
    private static final float BAND = 240f;
    private static final int SLICES = 8;

    private final Texture texture;
    private float time;

    public LevelLD(BaseScreen screen) {
        texture = Assets.instance.assetManager.get(bgPath, Texture.class);
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        setSize(screen.getStage().getWidth(), screen.getStage().getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time = (time + delta) % PERIOD;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        float bottom = getHeight() - (getHeight() + BAND) * time / PERIOD;
        float slice = BAND / SLICES;
        float tw = texture.getWidth(), th = texture.getHeight();
        for (int i = 0; i < SLICES; i++) {
            float y = bottom + i * slice;
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * (SLICES - i) / SLICES);
            // The grid repeats; v grows downward in the texture, y upward on screen.
            batch.draw(texture, getX(), getY() + y, getWidth(), slice,
                    getX() / tw, -(getY() + y) / th, (getX() + getWidth()) / tw, -(getY() + y + slice) / th);
        }
        batch.setColor(Color.WHITE);
    }
}
