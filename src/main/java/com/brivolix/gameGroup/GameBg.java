package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brivolix.assets.Assets;

/**
 * The background of a difficulty: its space picture (game_r_bg1..3, the one the level screens
 * use) scrolling down at SPEED, or standing still.
 */
public class GameBg extends AbstractGameBg {
    private static final float SPEED = 70f;

    private final TextureRegion region;
    private final float speed;
    private float offset;

    public GameBg(int difficulty) {
        this(difficulty, true);
    }

    public GameBg(int difficulty, boolean scroll) {
        region = Assets.instance.hugeUI2.findRegion("game_r_bg" + difficulty);
        speed = scroll ? SPEED : 0;
    }

    @Override
    protected void scroll(float delta) {
        offset += speed * delta;
    }

    @Override
    protected void drawLayers(Batch batch) {
        drawTiled(batch, region, offset);
    }
}
