package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.utils.BigAvatarManager;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * The big picture of the plane on show. A plane or skin whose picture is in the avatars atlas
 * ("avatar_<plane>" for skin 1, else "avatar_<plane>_<skin>") shows it in the old holder; others
 * load it from "image/single/avatars" into the new holder, only while the page is active. Both
 * holders sit at the picture's bottom centre. Not owned, the picture is darkened.
 */
public class PlaneAvatarManager extends BigAvatarManager {
    private final Group oldGroup, newGroup;
    private final Image oldImage;
    private boolean active;
    private boolean useNew;

    public PlaneAvatarManager(Group oldGroup, Group newGroup) {
        super(new Image(), Gdx.files.internal(DroneAvatarManager.FOLDER));
        this.oldGroup = oldGroup;
        this.newGroup = newGroup;
        oldImage = new Image();
        oldImage.setTouchable(Touchable.disabled);
        image.setTouchable(Touchable.disabled);
        oldGroup.addActor(oldImage);
        newGroup.addActor(image);
    }

    public void setState(int planeId, int skinId, boolean darken) {
        String name = skinId == 1 ? "avatar_" + planeId : "avatar_" + planeId + "_" + skinId;
        TextureAtlas.AtlasRegion region = Assets.instance.avatars.findRegion(name);
        useNew = region == null;
        oldGroup.setVisible(!useNew);
        newGroup.setVisible(useNew);
        Color color = darken ? DroneAvatarManager.DARKEN_COLOR : Color.WHITE;
        oldImage.setColor(color);
        image.setColor(color);
        if (useNew) {
            setTextureName(name, true);
            if (active) activate();
        } else {
            ZGame.instance.changeDrawable(oldImage, region, 1, false);
            oldImage.setPosition(0, 0, Align.bottom);
        }
    }

    /** @param progress 1 with the bottom chooser open, 0 with it closed: the picture grows */
    public void setAvatarOpenScale(float progress) {
        float scale = MathUtils.lerp(DroneAvatarManager.CLOSED_SCALE, 1, progress);
        oldGroup.setScale(scale);
        newGroup.setScale(scale);
    }

    @Override
    public void activate() {
        active = true;
        if (useNew) super.activate();
    }

    /** Releases the loaded picture while the page is hidden; activate loads it again. */
    public void deactivate() {
        active = false;
        dispose();
    }

    @Override
    protected void setPicOrigin() {
        image.setPosition(0, 0, Align.bottom);
        super.setPicOrigin();
    }
}
