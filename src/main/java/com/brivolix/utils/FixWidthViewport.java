package com.brivolix.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A viewport with a fixed world width; the world height follows the screen's shape, up to
 * maxHeight (beyond it the view is centred with bars). The top inset (pixels, e.g. a notch) is
 * left out of the view.
 */
public class FixWidthViewport extends Viewport {
    private final float maxHeight, topInset;

    public FixWidthViewport(float width, float maxHeight, float topInset) {
        this.maxHeight = maxHeight;
        this.topInset = topInset;
        setCamera(new OrthographicCamera());
        setWorldWidth(width);
        update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        float usableHeight = screenHeight - topInset;
        float worldHeight = Math.min(getWorldWidth() * usableHeight / screenWidth, maxHeight);
        int viewHeight = Math.round(worldHeight * screenWidth / getWorldWidth());
        setWorldHeight(worldHeight);
        setScreenBounds(0, Math.round((usableHeight - viewHeight) / 2), screenWidth, viewHeight);
        apply(centerCamera);
    }
}
