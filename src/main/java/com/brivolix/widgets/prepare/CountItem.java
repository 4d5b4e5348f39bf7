package com.brivolix.widgets.prepare;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.zlibgdx.ZGame;

/** An item icon with its count; subclasses give the icon and the label. */
public abstract class CountItem {

    public void setItem(int itemId, int itemCount) {
        ItemRegionUtils.setItemImage(getItemIcon(), itemId, true);
        getCountLabel().setText(ZGame.instance.formatString(itemCount));
    }

    protected abstract Label getCountLabel();

    protected abstract Image getItemIcon();
}
