/*
 * Builds a tip dialog listing three chest tiers, each with a title and up to three rows of item
 * icons, in a table laid over the dialog's group. show() builds that table from the loaded chest
 * tip data, sizes the background image to the table's measured height, and makes the OK button
 * close the dialog. createTable detaches the common and rare item templates and stores them in
 * fields, and createItem copies their images into a new Group for each item, so the templates must
 * be taken before any item is built. Icon regions are cached per item id across calls.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.assets.Assets;
import com.brivolix.loader.ChestTipLoader;
import com.brivolix.loader.beans.ChestTipBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

public class ChestTipDialog extends BaseDialog {
    /**
     * Extra height added to the chest list's height to get the background height; a list 500 tall
     * gives a background 548 tall.
     */
    private static final float BACKGROUND_VERTICAL_PADDING = 48;

    /**
     * Filled lazily by getRegion and kept for the dialog's life, so an item shown in several
     * chests is looked up in the atlas once.
     */
    private IntMap<TextureRegion> regionMap = new IntMap<>();
    /**
     * Template cells, removed from the group in createTable and afterwards only read as sources
     * for copies.
     */
    private Group commonItem;
    private Group rareItem;

    public ChestTipDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);

        Table chestList = createTable(Assets.instance.chestTipBeans);

        Table root = createRootTable();
        root.add(chestList);
        // Lays the root out now so chestList.getHeight() on the next line holds its real size
        // instead of the new table's initial zero.
        root.validate();

        float backgroundHeight = chestList.getHeight() + BACKGROUND_VERTICAL_PADDING;
        Image background = group.findActor("bg");
        background.setHeight(backgroundHeight);
        // Centers the resized background vertically in the group, so it grows equally up and down.
        background.setY(group.getHeight() / 2, Align.center);
        setupOkButton();
    }

    private void setupOkButton() {
        group.findActor("btn_ok").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    protected Table createRootTable() {
        Table root = new Table();
        root.setFillParent(true);
        group.addActor(root);
        return root;
    }

    /**
     * Table.add moves each title and the OK button from their place in the layout into this table.
     * Chest tiers are read with keys 1, 2 and 3, in that order, and titles and the button span six
     * columns above and below the item rows.
     */
    protected Table createTable(ChestTipLoader.ChestTipBeans chestTipBeans) {
        Table table = new Table();

        Actor commonChestText = group.findActor("title_common_chest");
        Actor epicChestText = group.findActor("title_epic_chest");
        Actor legendChestText = group.findActor("title_legend_chest");

        commonItem = (Group) group.findActor("common_item");
        rareItem = (Group) group.findActor("rare_item");

        // Detaching hides the templates from the dialog while their child images stay readable for
        // createItem.
        commonItem.remove();
        rareItem.remove();

        Actor ok = group.findActor("btn_ok");

        addChest(table, commonChestText, chestTipBeans.get(1));
        addChest(table, epicChestText, chestTipBeans.get(2));
        addChest(table, legendChestText, chestTipBeans.get(3));
        table.add(ok).colspan(6).size(ok.getWidth(), ok.getHeight()).padTop(8).padBottom(8);

        return table;
    }

    /**
     * A region that is not found is looked up again on every call, because the stored null reads
     * the same as a cache miss.
     */
    private TextureRegion getRegion(int itemId) {
        TextureRegion region = regionMap.get(itemId);
        if (region == null) {
            String icon_address = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
            region = Assets.instance.ui.findRegion(icon_address);
            regionMap.put(itemId, region);
        }

        return region;
    }

    /**
     * Copies of the template images share its drawables, and the template itself is never changed;
     * only the copied icon gets the item's region.
     */
    private Group createItem(boolean rare, int itemId) {

        TextureRegion region = getRegion(itemId);

        Group source;

        if (rare) {
            source = rareItem;
        } else {
            source = commonItem;
        }

        Group group = new Group();

        Image itemBg = (Image) source.findActor("item_bg");
        Image itemBgClone = new Image(itemBg.getDrawable());
        itemBgClone.setPosition(itemBg.getX(), itemBg.getY());
        itemBgClone.setScale(itemBg.getScaleX(), itemBg.getScaleY());
        itemBgClone.setOrigin(itemBg.getOriginX(), itemBg.getOriginY());
        itemBgClone.setSize(itemBg.getWidth(), itemBg.getHeight());
        group.addActor(itemBgClone);

        Image itemIconTemplate = (Image) source.findActor("item_icon");
        Image itemIcon = new Image(itemIconTemplate.getDrawable());
        itemIcon.setPosition(itemIconTemplate.getX(), itemIconTemplate.getY());
        itemIcon.setScale(itemIconTemplate.getScaleX(), itemIconTemplate.getScaleY());
        group.setSize(source.getWidth(), source.getHeight());
        group.addActor(itemIcon);
        ZGame.instance.changeDrawable(itemIcon, region);
        itemIcon.setOrigin(Align.center);

        return group;
    }

    private void addChest(Table table, Actor chestName, ChestTipBean chestBean) {
        table.add(chestName).colspan(6).align(Align.center).padTop(4).padBottom(4);
        table.row();
        addLine(table, chestBean.getFirstLineItems(), chestBean.getFirstLineRarity());
        addLine(table, chestBean.getSecondLineItems(), chestBean.getSecondLineRarity());
        addLine(table, chestBean.getThirdLineItems(), chestBean.getThirdLineRarity());
    }

    private void addLine(Table table, int[] items, int rarity) {
        // a single 0 marks an empty line
        if (items.length == 1 && items[0] == 0) {
            return;
        }

        for (int item : items) {
            // Any positive rarity uses the rare template; zero or a negative value uses the common
            // one.
            Group group = createItem(rarity > 0, item);
            table.add(group).size(group.getWidth(), group.getHeight()).pad(2);
        }

        // Ends the row so the next item line or chest title starts on a new row.
        table.row();
    }
}
