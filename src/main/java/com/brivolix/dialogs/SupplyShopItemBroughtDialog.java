/*
 * Shows one item bought from the supply shop and flies it to the resource display when the player
 * collects it. The static itemId, itemCount and rarity are copied into final fields at
 * construction. show fills the background, icon and count label; the collect button closes; close
 * starts the fly animation from the icon.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class SupplyShopItemBroughtDialog extends BaseDialog {

    public static int itemId;
    public static int itemCount;
    public static int rarity;

    /**
     * Copies the statics at construction, so later writes to them leave this dialog unchanged and
     * they must be set before it is created.
     */
    private final int mItemId = itemId;
    private final int mItemCount = itemCount;
    private final int mRarity = rarity;

    public SupplyShopItemBroughtDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);

        Image itemBg = (Image) group.findActor("item_bg");
        TextureAtlas.AtlasRegion region = Assets.instance.bigUI.findRegion("supply_shop_item_bg_" + 2);
        itemBg.setDrawable(new TextureRegionDrawable(region));

        Image itemIcon = (Image) group.findActor("item_icon");
        String iconAddress = Assets.instance.itemBeans.get(mItemId).getIcon_address(true);
        TextureAtlas.AtlasRegion iconRegion = Assets.instance.ui.findRegion(iconAddress);
        // The icon is replaced only when the atlas has the region; otherwise the group's existing
        // drawable stays.
        if (iconRegion != null) {
            ZGame.instance.changeDrawable(itemIcon, iconRegion);
        }

        Label itemCountFont = (Label) group.findActor("item_count");
        // Shows the raw count with no formatting, e.g. 25 becomes "25".
        itemCountFont.setText(Integer.toString(mItemCount));

    }

    @Override
    protected void initButtons() {
        super.initButtons();

        CocosUtil.findActor(group, "btn_collect", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    @Override
    public void close() {
        // The guard makes the fly run once even if close is called again; it starts at the icon's
        // centre in its parent's coordinates.
        if (!isClosed()) {
            Actor itemIcon = group.findActor("item_icon");
            screen.itemFly(mItemId, mItemCount, itemIcon.getX(Align.center), itemIcon.getY(Align.center), itemIcon.getParent());
        }
        super.close();
    }
}
