package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.utils.BigAvatarManager;

/**
 * The big picture of the drone on show ("image/single/avatars/drone_avatar_<id>"), darkened while
 * the drone is not owned. The picture is loaded only while the page is active.
 */
public class DroneAvatarManager extends BigAvatarManager {
    static final Color DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);
    static final float CLOSED_SCALE = 1.15f;
    static final String FOLDER = "image/single/avatars";

    private boolean active;

    public DroneAvatarManager(Image image) {
        super(image, Gdx.files.internal(FOLDER));
    }

    public void setState(int droneId, boolean darken) {
        setTextureName("drone_avatar_" + droneId, false);
        image.setColor(darken ? DARKEN_COLOR : Color.WHITE);
        if (active) activate();
    }

    /** @param progress 1 with the bottom chooser open, 0 with it closed: the picture grows */
    public void setOpenScale(float progress) {
        image.setScale(MathUtils.lerp(CLOSED_SCALE, 1, progress));
    }

    @Override
    public void activate() {
        active = true;
        super.activate();
    }

    /** Releases the picture while the page is hidden; activate loads it again. */
    public void deactivate() {
        active = false;
        dispose();
    }
}
