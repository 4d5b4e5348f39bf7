package com.brivolix.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;

/**
 * Item icons: the item table names the region of each item in the ui atlas, in a big and a
 * small version.
 */
public class ItemRegionUtils {

    public static TextureRegion getItemRegion(int itemId, boolean big) {
        return Assets.instance.ui.findRegion(Assets.instance.itemBeans.get(itemId).getIcon_address(big));
    }

    /**
     * Shows the item's icon in the image at the icon's own size, keeping the image's centre. A
     * missing region leaves the image as it is.
     */
    public static void setItemImage(Image image, int itemId, boolean big) {
        TextureRegion region = getItemRegion(itemId, big);
        if (region == null) {
            return;
        }
        float x = image.getX(Align.center);
        float y = image.getY(Align.center);
        image.setDrawable(new TextureRegionDrawable(region));
        image.setSize(region.getRegionWidth(), region.getRegionHeight());
        image.setPosition(x, y, Align.center);
        image.setOrigin(Align.center);
    }
}
