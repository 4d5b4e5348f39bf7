/*
 * Fills one shop package cell from a ShopBean. init finds the cell's actors, sets the package
 * icon, spreads the package contents over one big coin slot and four small item slots, builds the
 * price button and makes the price area buy on click. Item wraps one slot group, setting its icon
 * from an item id or an atlas name and resizing its count badge to the formatted text. findActors
 * must run first in init, because every later step uses the fields it fills. setCd does nothing
 * here.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

class PackageItem extends BaseItem {
    private Image packageIcon;
    private Item bigItem;
    private Item[] smallItems;
    private Actor priceCdBtn;

    public PackageItem(Group group, ShopBean shopBean, ShopDialog shopDialog) {
        super(group, shopBean, shopDialog);
    }

    @Override
    protected void setPurchaseDisabled(boolean b) {
        // True shows the cooldown overlay on the price and blocks touches on the whole cell; false
        // reverses both.
        priceCdBtn.setVisible(b);
        group.setTouchable(b ? Touchable.disabled : Touchable.enabled);
    }

    @Override
    protected void setCd(boolean updateCd, long millis, long startTime) {
    }

    @Override
    protected void init() {
        findActors();
        setupIcon();
        setupItems();
        setupPrice();
        setupListener();
    }

    private void setupListener() {
        SoundButtonListener listener = new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBuyClicked();
            }
        };
        group.findActor("item_price").addListener(listener);
    }

    private void setupPrice() {
        Image itemPriceIcon = (Image) group.findActor("item_price_icon");
        Label itemPriceFont = (Label) group.findActor("item_price_font");
        // The icon's parent is passed as the button actor, together with the bean's price and this
        // cell's item type.
        setupPriceButton(itemPriceIcon, itemPriceFont, itemPriceIcon.getParent(), null, null, shopBean.getPrice(), itemType);
    }

    private void setupIcon() {
        String icon = shopBean.getIcon_address();
        TextureAtlas.AtlasRegion iconRegion = Assets.instance.ui.findRegion(icon);
        ZGame.instance.changeDrawable(packageIcon, iconRegion);
    }

    /**
     * Item id 1 goes to the big slot, with the coin icon chosen by count: 50000 gives shop_coin1,
     * 250000 gives shop_coin2, 1000000 gives shop_coin3. Other ids fill the small slots in order,
     * and any after the fourth are dropped. Counts are read at the same index as ids, so item_num
     * must be at least as long as item_id. A second id 1 overwrites the first.
     */
    private void setupItems() {
        int[] itemIds = shopBean.getItem_id();
        int[] itemCounts = shopBean.getItem_num();
        int smallItemStartIndex = 0;
        boolean packageContainsBigItem = false;
        for (int i = 0; i < itemIds.length; i++) {
            int itemId = itemIds[i];
            int count = itemCounts[i];
            if (itemId == 1) {
                if (count < 100000) {
                    bigItem.setIcon("shop_coin1");
                } else if (count < 1000000) {
                    bigItem.setIcon("shop_coin2");
                } else {
                    bigItem.setIcon("shop_coin3");
                }
                bigItem.setCount(1, count, false);
                packageContainsBigItem = true;
            } else {
                if (smallItemStartIndex < smallItems.length) {
                    Item smallItem = smallItems[smallItemStartIndex++];
                    smallItem.setIcon(itemId);
                    // Ids from 10000 to 20000 inclusive show the unlock marker instead of a
                    // number, so their count is passed as 0.
                    if(itemId>=10000&&itemId<=20000){
                        smallItem.setCount(itemId,0,true);
                    }else smallItem.setCount(itemId, count, false);
                }
            }
        }
        bigItem.setVisible(packageContainsBigItem);
        // smallItemStartIndex now equals the number of filled small slots, so only the unused
        // slots after it are hidden.
        for (int i = smallItemStartIndex; i < smallItems.length; i++) {
            smallItems[i].setVisible(false);
        }
        // now lay out the small items
        layoutSmallItems(smallItemStartIndex, packageContainsBigItem);
    }

    /**
     * Without a big item, filled slots sit in a row centered at y 177 from x 300 in steps of 110,
     * so three items land at 300, 410 and 520. With a big item, only one or two slots are moved,
     * to y 182; three or four keep their template positions.
     */
    private void layoutSmallItems(int smallItemCount, boolean packageContainsBigItem) {
        if (!packageContainsBigItem) {
            //layout it like:
            //xxxx or xxx
            final int startX = 300, startY = 177, xGap = 110;
            for (int i = 0; i < smallItemCount; i++) {
                Item smallItem = smallItems[i];
                smallItem.setPosition(startX + xGap * i, startY);
            }
        } else {
            //layout it like:
            //xx or x
            if (smallItemCount <= 2) {
                for (int i = 0; i < smallItemCount; i++) {
                    Item smallItem = smallItems[i];
                    smallItem.setY(182);
                }
            }
        }
    }

    private void findActors() {
        packageIcon = (Image) group.findActor("package_icon");
        priceCdBtn = group.findActor("item_price_cd_btn");

        bigItem = new Item((Group) group.findActor("big_item"));
        // Slots are looked up by the names small_item_1 to small_item_4.
        smallItems = new Item[4];
        for (int i = 0; i < smallItems.length; i++) {
            smallItems[i] = new Item((Group) group.findActor("small_item_" + (i + 1)));
        }
    }

    static class Item {
        private final Image itemIcon;
        private final Actor itemCountUnlockBg;
        private final Actor itemCountUnlock;
        private final Actor itemCountBg;
        private final Label itemCount;
        private final Group group;

        /**
         * Widths from the layout, kept so setCount can widen the badge by exactly how much the new
         * text outgrows the original label.
         */
        private final float initialLabelWidth;
        private final float initialLabelBgWidth;

        Item(Group group) {
            this.group = group;
            itemIcon = (Image) group.findActor("item_icon");
            itemCountUnlockBg = group.findActor("item_count_unlock_bg");
            itemCountUnlock = group.findActor("item_count_unlock");
            itemCountBg = group.findActor("item_count_bg");
            itemCount = (Label) group.findActor("item_count");

            initialLabelWidth=itemCount.getPrefWidth();
            initialLabelBgWidth=itemCountBg.getWidth();
        }

        public void setIcon(int itemId) {
            String icon = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
            setIcon(icon);
        }

        private void setIcon(String icon) {
            TextureAtlas.AtlasRegion iconRegion = Assets.instance.ui.findRegion(icon);
            ZGame.instance.changeDrawable(itemIcon, iconRegion);
            itemIcon.setOrigin(Align.center);
        }

        /**
         * If countUnlock is false, the badge width becomes its initial width plus the text's
         * growth, and its right edge stays fixed so it grows leftward. With a background 60 wide,
         * an initial label 20 wide and new text 35 wide, the badge becomes 75 wide. The label is
         * then centered 3 units right of the badge's center.
         */
        public void setCount(int itemId, int count, boolean countUnlock) {
            // Only itemCountUnlock is null-checked; its background is changed under the same
            // check.
            if (itemCountUnlock != null) {
                itemCountUnlock.setVisible(countUnlock);
                itemCountUnlockBg.setVisible(countUnlock);
            }
            itemCount.setVisible(!countUnlock);
            itemCountBg.setVisible(!countUnlock);
            if (!countUnlock) {
                BaseScreen.formatString(itemCount, itemId, count);
                float width= itemCount.getPrefWidth();
                float originRightEdge=itemCountBg.getX(Align.right);
                itemCountBg.setWidth(initialLabelBgWidth + (width - initialLabelWidth));
                itemCountBg.setX(originRightEdge,Align.right);
                itemCount.setX(itemCountBg.getX(Align.center)+3,Align.center);
            }
        }

        public void setVisible(boolean visible) {
            group.setVisible(visible);
        }

        public void setPosition(int x, int y) {
            // The coordinates give the center of the slot group, not its corner.
            group.setPosition(x, y, Align.center);
        }

        public void setY(int i) {
            group.setY(i, Align.center);
        }
    }
}
