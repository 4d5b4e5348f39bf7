package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;

/**
 * The background behind the battle: layers that scroll down the screen and the launcher the plane
 * takes off from. Scrolling speeds up while the plane launches and at the finish, a little in max
 * state, stops while the game is paused, and the whole background can darken.
 */
public abstract class AbstractGameBg extends Group {
    private static final float BOOST = 4f;          // speed factor while launching or finishing
    private static final float MAX_BOOST = 1.5f;    // speed factor in max state
    private static final float EASE = 3f;           // how fast the factor follows, per second
    private static final float LAUNCHER_SPEED = 500f;

    private final Image launcher;
    private boolean paused, boosting, maxState, launching, slowLaunch;
    private float factor = 1f;

    protected AbstractGameBg() {
        setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        setTransform(false);
        setTouchable(Touchable.disabled);
        TextureRegion region = Assets.instance.bgNormal1.findRegion("down");
        launcher = new Image(region);
        launcher.setSize(getWidth(), getWidth() * region.getRegionHeight() / region.getRegionWidth());
        addActor(launcher);
    }

    /** Moves every layer by its speed times delta (delta already holds the speed factor). */
    protected abstract void scroll(float delta);

    /** Draws the layers, from the back, over the whole background. */
    protected abstract void drawLayers(Batch batch);

    @Override
    public void act(float delta) {
        super.act(delta);
        if (paused) {
            return;
        }
        float target = boosting ? BOOST : (maxState ? MAX_BOOST : 1f);
        factor += (target - factor) * Math.min(1f, delta * EASE);
        scroll(delta * factor);
        // Once launched, the launcher slides down and out of sight; the guide level's longer
        // launch moves it at half speed.
        if (launching && launcher.getTop() > 0) {
            launcher.moveBy(0, -LAUNCHER_SPEED * delta * (slowLaunch ? 0.5f : 1f));
        }
        launcher.setColor(getColor());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        drawLayers(batch);
        batch.setColor(Color.WHITE);
        super.draw(batch, parentAlpha);
    }

    /**
     * Draws the region at full width, repeated upward over the height, moved down by offset
     * (the distance scrolled so far).
     */
    protected void drawTiled(Batch batch, TextureRegion region, float offset) {
        float w = getWidth();
        float h = w * region.getRegionHeight() / region.getRegionWidth();
        for (float y = -(offset % h) - h; y < getHeight(); y += h) {
            batch.draw(region, getX(), getY() + y, w, h);
        }
    }

    public void setLauncherVisible(boolean visible) {
        launcher.setVisible(visible);
    }

    /**
     * While start is true the plane launches: the background speeds up and the launcher starts
     * sliding away; slow is the guide level's longer launch.
     */
    public void setStartState(boolean start, boolean slow) {
        boosting = start;
        slowLaunch = slow;
        launching |= start;
    }

    /** Speeds the scrolling up (the finish) or back to normal. */
    public void setBoost(boolean boost) {
        boosting = boost;
    }

    public void setMaxState(boolean max) {
        maxState = max;
    }

    public void startDarken() {
        addAction(Actions.color(new Color(0.4f, 0.4f, 0.4f, 1f), 1f));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void dispose() {
        clear();
    }
}
