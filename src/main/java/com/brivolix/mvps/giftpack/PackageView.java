/*
 * Builds and refreshes a scrollable libGDX scene2d shop screen of package offers, with every card
 * cloned from template actors taken from two parsed scene files. The presenter pushes data through
 * setPackageItems. Preferential entries are stacked first and normal package cards below them by
 * ItemLayouter, which places rows at negative y and then shifts everything upward once the total
 * height is known. Card wrappers keep their actors and are refilled from the new data, and surplus
 * ones are detached. Clicks, lifecycle calls and per-frame ticks are routed to the presenter or to
 * the host Adapter, and dispose releases the textures owned by preferential entries.
 */
package com.brivolix.mvps.giftpack;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.assets.Assets;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.ItemBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.uiManager.VIPPointUIManager;
import com.brivolix.utils.BigAvatarManager;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

/**
 * View side of the package screen. setPresenter must be called before start, act, screenUpdated or
 * any button click, because each of them dereferences presenter.
 */
public class PackageView implements PackageContracts.View {
    public static final int PACKAGE_FOCUS_NORMAL = 0;

    /**
     * Space reserved above the stacked rows in the content height; finish uses it to keep the top
     * row this far below the top.
     */
    private static final float TOP_PADDING = 183;
    /**
     * Space reserved below the last row; finish and focusOnItem both add it to vertical positions.
     */
    private static final float BOTTOM_PADDING = 120;

    PackageContracts.Presenter presenter;

    /**
     * Shared by every card and inner item to deep-copy the template actors found in
     * getTemplateItems.
     */
    private final Scene2DCloner cloner = new Scene2DCloner(true);

    private final Adapter adapter;

    private final Group rootGroup;
    private final ScrollPane scrollPane;
    /**
     * Unlike the preferential list, this list is not emptied by clearItems, so
     * setPackageItemsNormal refills existing wrappers by position before it creates new ones.
     */
    private Array<PackageItem> packageItems;
    private Array<PreferentiallyItem> preferentialtItems;
    /**
     * Maps a shopId to its preferential entry for countdown updates. If two entries share a
     * shopId, the later put wins.
     */
    private final IntMap<PreferentiallyItem> preferentiallyItemIntMap;
    private final ItemLayouter itemLayouter;


    /**
     * The template actors below are detached from their parsed scenes and serve only as clone
     * sources or as position references.
     */
    private Group templatePackageItem;
    private Actor bigCenterPoint;
    private Actor smallCenterPoint;
    private Actor withGoldBigCenterPoint;
    private Actor withGoldSmallCenterPoint;
    private Group templatePackageItemInnerItem;
    private Group templatePPItem;
    private Group templatePPInnerItem;
    /**
     * Horizontal step between preferential inner items, measured as the x gap between two template
     * slots.
     */
    private float xDistancePP;

    /**
     * Indexed directly by the number of visible slots (1..6). Index 0 is never filled.
     */
    private Vector2[] packageItemInnerItemScales;
    private Vector2 packageItemInnerItemWithGoldScale;

    public PackageView(Group root, Adapter adapter) {
        this.adapter = adapter;

        // Must run before the layouter is built, because ItemLayouter reads templatePPItem.
        getTemplateItems();

        rootGroup = new LayeredGroup();
        scrollPane = new ScrollPane(rootGroup);
        // Touches that move less than 20 units are treated as taps rather than flicks, so buttons
        // inside the scroll pane still receive clicks.
        scrollPane.setFlickScrollTapSquareSize(20);
        scrollPane.setSize(root.getWidth(), root.getHeight());
        root.addActor(scrollPane);

        packageItems = new Array<>();
        preferentialtItems = new Array<>();
        // A per-line count of 1 means each normal package card forms its own row.
        itemLayouter = new ItemLayouter(rootGroup, templatePPItem, 1);

        preferentiallyItemIntMap = new IntMap<>();
    }

    private void getTemplateItems() {
        // parseScene must return a group that contains every named actor read below, otherwise the
        // lookups yield null and the later calls on them throw.
        Group group = adapter.parseScene("cocos/group/newChestGroup.json");
        templatePackageItem = group.findActor("package_item");
        templatePackageItemInnerItem = (Group) templatePackageItem.findActor("item");
        // Detaching the inner item means cloned package cards start with no inner items; setItems
        // then adds clones of this template as needed.
        templatePackageItemInnerItem.remove();
        withGoldBigCenterPoint = templatePackageItem.findActor("with_gold_big_center_point");
        withGoldSmallCenterPoint = templatePackageItem.findActor("with_gold_small_center_point");
        bigCenterPoint = templatePackageItem.findActor("big_center_point");
        smallCenterPoint = templatePackageItem.findActor("small_center_point");
        // The center-point markers are pulled out so that clones neither copy nor draw them.
        // layout only reads their x and y.
        withGoldBigCenterPoint.remove();
        withGoldSmallCenterPoint.remove();
        bigCenterPoint.remove();
        smallCenterPoint.remove();

        // Size 7 lets a slot count of 1 to 6 index the array directly. The loop reads the scale_3
        // to scale_6 actors.
        packageItemInnerItemScales = new Vector2[7];
        for (int i = 3; i <= 6; i++) {
            Actor scaleActor = group.findActor("scale_" + i);
            packageItemInnerItemScales[i] = new Vector2(scaleActor.getScaleX(), scaleActor.getScaleY());
        }
        // One and two slots reuse the three-slot scale, since the scene defines no smaller entry.
        packageItemInnerItemScales[1] = packageItemInnerItemScales[2] = packageItemInnerItemScales[3];

        // The four-slot layout with a gold slot gets its own scale, chosen in layout when hasGold
        // is true.
        Actor scaleActor = group.findActor("scale_4_with_gold");
        packageItemInnerItemWithGoldScale = new Vector2(scaleActor.getScaleX(), scaleActor.getScaleY());

        templatePPItem = adapter.parseScene("cocos/group/residentItemGroup.json");
        templatePPInnerItem = (Group) templatePPItem.findActor("prop_item_template");
        Actor actor1 = templatePPItem.findActor("prop_item_template_right");
        // The spacing is taken from the two template slots before they are detached, so
        // PreferentiallyItem.layout can repeat it for any number of items.
        xDistancePP = actor1.getX() - templatePPInnerItem.getX();
        actor1.remove();
        templatePPInnerItem.remove();
        templatePPItem.remove();
    }

    @Override
    public void setPresenter(PackageContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPackageItems(Array<PackageContracts.PackageInfo> normalInfos,
                                   Array<PackageContracts.PackageInfo> preferInfos) {
        // clearItems empties the layouter and the content group, so the calls below start from
        // takenHeight 0.
        clearItems();

        // Preferential entries are laid out first, so they sit above all normal packages after
        // finish.
        setPackageItemsPrefer(preferInfos);
        setPackageItemsNormal(normalInfos);

        // finish flushes the last pending row and converts the negative row positions into
        // positive ones inside a content group sized with both paddings. invalidate then makes the
        // scroll pane measure the new height.
        itemLayouter.finish(scrollPane.getHeight());
        scrollPane.invalidate();
    }

    private void clearItems() {
        // This removes every child of rootGroup, normal package cards included; they are added
        // back as setPackageItemsNormal runs.
        itemLayouter.clear();
        for (PreferentiallyItem item : preferentialtItems){
            // Each preferential entry owns textures through its avatar manager, so they are
            // released before the entries are dropped. Each refresh therefore builds new
            // preferential entries.
            item.disposeSource();
        }
        preferentialtItems.clear();
        preferentiallyItemIntMap.clear();
    }

    private void setPackageItemsPrefer(Array<PackageContracts.PackageInfo> preferInfos){

        for (int i = 0; i < preferInfos.size; ++i) {
            PackageContracts.PackageInfo info = preferInfos.get(i);
            PreferentiallyItem item;

            if (i < preferentialtItems.size) {
                item = preferentialtItems.get(i);
            } else {
                item = new PreferentiallyItem();
                preferentialtItems.add(item);
            }

            // Keyed by shopId, which setPreferItemCountDown uses later to find the entry.
            preferentiallyItemIntMap.put(info.shopId,item);

            // Added before its contents are set; the layouter reads the actor height at this
            // moment to stack it under the previous entry.
            itemLayouter.addPreferItem(item.group);

            item.setTitle(info.title);
            item.setPrice(info.offRadio,info.price);
            item.setShopId(info.shopId);
            item.setItems(info.itemIds,info.itemCounts);
            item.setStyle(info.bgName,info.aniName);
        }

        if (preferInfos.size < preferentialtItems.size) {
            for (int i = preferInfos.size; i < preferentialtItems.size; ++i) {
                preferentialtItems.get(i).group.remove();
            }

            // libGDX removeRange takes an inclusive end index; for example, a size of 5 with 3
            // infos removes indices 3 to 4.
            preferentialtItems.removeRange(preferInfos.size, preferentialtItems.size - 1);
        }

    }

    private void setPackageItemsNormal(Array<PackageContracts.PackageInfo> normalInfos) {
        // add items
        for (int i = 0; i < normalInfos.size; ++i) {
            // Wrapper i is reused for info i. With one card per row, addPackageItem places the row
            // straight away, using the card height before it is refilled.
            PackageContracts.PackageInfo info = normalInfos.get(i);
            PackageItem item;
            if (i < packageItems.size) {
                item = packageItems.get(i);
            } else {
                item = new PackageItem();
                packageItems.add(item);
            }
            itemLayouter.addPackageItem(item);

            item.setPrice(info.price);
            item.setShopId(info.shopId);
            item.setItems(info.itemIds, info.itemCounts);
            // setStyle runs after setItems, so inner items created in setItems with the previous
            // style get the new background here.
            item.setStyle(info.style);
        }
        // remove redundant items
        if (normalInfos.size < packageItems.size) {
            for (int i = normalInfos.size; i < packageItems.size; ++i) {
                packageItems.get(i).group.remove();
            }
            // Inclusive end: with 4 wrappers and 2 infos this removes indices 2 and 3, whose
            // groups were detached just above.
            packageItems.removeRange(normalInfos.size, packageItems.size - 1);
        }
    }

    /**
     * Per-frame tick forwarded to the presenter.
     */
    public void act() {
        presenter.act();
    }

    private void layoutPackageView(float height) {
        float offset = Math.max(0, scrollPane.getHeight() - height - TOP_PADDING - BOTTOM_PADDING);

        rootGroup.setHeight(TOP_PADDING + height + BOTTOM_PADDING);
        for (Actor actor : rootGroup.getChildren()) {
            actor.setY(actor.getY() + offset + height + BOTTOM_PADDING);
        }
    }


    @Override
    public void startPurchaseFlow(int iapItemId) {
        adapter.startPurchaseFlow(iapItemId);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void setRechargePendingActionHandled() {
        adapter.setRechargePendingActionHandled();
    }

    @Override
    public void focusOnItem(int index) {
        // index is compared with shopId, not with a list position. The loop does not stop at a
        // match, so if several cards share the id, the last one decides the scroll.
        for (PackageItem item : packageItems){
            if (item.shopId == index){
                // Validating first makes getMaxY and the card positions reflect the latest layout
                // before the scroll amount is computed.
                scrollPane.validate();
                // Scroll y counts downward from the top while actor y counts upward. For example,
                // maxY 1000 and a card bottom at 400 give 600, plus BOTTOM_PADDING gives 720.
                scrollPane.setScrollY(scrollPane.getMaxY() - item.group.getY(Align.bottom) + BOTTOM_PADDING);
                // Applies the new scroll at once instead of letting the pane animate toward it.
                scrollPane.updateVisualScroll();
            }
        }
    }

    @Override
    public void showClaimDialog(ChestManager.Result[] results, int price) {
        adapter.showClaimDialog(results,price);
    }

    @Override
    public void setPreferItemCountDown(int index, String time) {
        // index is the shopId key put in setPackageItemsPrefer; ids with no entry are ignored.
        PreferentiallyItem preferentiallyItem = preferentiallyItemIntMap.get(index);
        if (preferentiallyItem != null){
            preferentiallyItem.setCountDown(time);
        }
    }

    public void screenUpdated() {
        presenter.onScreenUpdated();
    }

    public void start() {
        presenter.start();
    }

    public void handleRechargePendingAction(int focus, IntIntMap param) {
        presenter.handleRechargePendingAction(focus, param);
    }

    public void navExtra(int param) {
        presenter.navExtra(param);
    }

    public void dispose() {
        // Releases preferential entry textures and detaches all cards from the content group.
        clearItems();
    }



    /**
     * Stacks rows downward from y 0 by giving each row a negative y, while takenHeight tracks the
     * total height so far. finish then lifts everything into positive space. clear must be called
     * between fills, because takenHeight and the pending row carry over otherwise.
     */
    static class ItemLayouter {
        private final Group packageItemTemplate;
        private final int shopItemPerLine;
        private final Group content;
        private float packageItemWidth;
        private float takenHeight = 0;

        /**
         * Cards added since the last row was closed; newLine gives them all the same y.
         */
        Array<PackageItem> floatLine = new Array<>(); // still in edit

        ItemLayouter(Group content, Group packageItemTemplate, int shopItemPerLine) {
            this.packageItemTemplate = packageItemTemplate;
            this.shopItemPerLine = shopItemPerLine;
            this.content = content;
            packageItemWidth = packageItemTemplate.getWidth();
        }

        public void clear() {
            floatLine.clear();
            // Also detaches every actor in the content group, not only the ones this layouter
            // added.
            content.clearChildren();
            takenHeight = 0;
        }

        public void addPackageItem(PackageItem item) {
            content.addActor(item.group);
            floatLine.add(item);

            // With shopItemPerLine 1 every card closes its row immediately.
            if (floatLine.size >= shopItemPerLine) {
                newLine();
            }
        }

        private void newLine() {
            if (floatLine.size <= 0){
                return;
            }

            // The row is as tall as its tallest card. For example, rows of 300 then 200 put the
            // first at y -300 and the second at y -500.
            float maxHeight = 0;

            for (PackageItem item : floatLine) {
                maxHeight = Math.max(item.group.getHeight(), maxHeight);
            }
            takenHeight += maxHeight;

            for (PackageItem item : floatLine) {
                // Only y is set; the cards keep whatever x their clone had.
                item.group.setY(-takenHeight);
            }

            floatLine.clear();
        }

        private void addPreferItem(Actor actor) {
            // Any pending row is closed first, so a preferential entry never shares a row with
            // package cards and always starts at x 0.
            newLine();
            content.addActor(actor);
            actor.setX(0);
            takenHeight += actor.getHeight();
            actor.setY(-takenHeight);
        }

        private void finish(float height) {
            // Closes the final pending row so it is counted in takenHeight.
            newLine();

            // Extra space when the content is shorter than the viewport, which pushes the rows to
            // the top. Example: viewport 1600 and takenHeight 800 give 1600 - 800 - 183 - 120 =
            // 497.
            float offset = Math.max(0, height - takenHeight - TOP_PADDING - BOTTOM_PADDING);

            content.setHeight(TOP_PADDING + takenHeight + BOTTOM_PADDING);
            for (Actor actor : content.getChildren()) {
                // Continuing the example, a top row at y -300 moves to 1117 and its upper edge
                // lands at 1417, which is 183 below the 1600 top. With no extra space, the top
                // edge sits at takenHeight + BOTTOM_PADDING.
                actor.setY(actor.getY() + offset + takenHeight + BOTTOM_PADDING);
            }

        }


    }

    /**
     * One normal package card: a background, a row of inner item slots, an optional gold slot, a
     * price label and a buy button that reports the current shopId.
     */
    private class PackageItem {
        /**
         * Item count at which a coin entry moves to the gold slot, and the slot count that picks
         * the with-gold scale.
         */
        public static final int BIG_COIN_ITEM_COUNT = 4;

        private final Group group;
        private final Array<PackageItemInnerItem> items;
        private final Image bg;
        private final Group goldItem;
        private final Image goldItemBg;
        private final Label goldLabelCount;
        private final Label labelPrice;
        private final Group btnBuy;
        private final Group vipGroup;
        private final VIPPointUIManager vipPointUIManager;

        private int shopId;
        private int style;

        PackageItem() {

            group = (Group) cloner.cloneActor(templatePackageItem);
            // The card group itself ignores touches, so only its children, such as the buy button,
            // can be hit.
            group.setTouchable(Touchable.childrenOnly);

            items = new Array<>();
            style = 1;

            bg = (Image) group.findActor("bg");

            goldItem = (Group) group.findActor("gold_item");
            goldItemBg = (Image) goldItem.findActor("bg");
            goldLabelCount = (Label) goldItem.findActor("label_count");

            labelPrice = (Label) group.findActor("label_price");

            btnBuy = (Group) group.findActor("btn_buy");

            vipGroup = (Group) group.findActor("vip");

            btnBuy.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // shopId is read when the click happens, so a reused card reports the id from
                    // its latest setShopId.
                    presenter.onPackageButtonClicked(shopId);
                }
            });

            // Numeric user objects are set on the vip actors before the enclosing group refreshes
            // its layer ids. The cast requires the parent to be a LayeredGroup.
            vipGroup.findActor("vip_bg").setUserObject(2);
            vipGroup.findActor("vip_icon").setUserObject(2);
            vipGroup.findActor("vip_point").setUserObject(3);
            ((LayeredGroup)vipGroup.getParent()).refreshLayerIds();
            vipPointUIManager = new VIPPointUIManager(vipGroup);
        }

        public void setPrice(String price) {
            // The label shows the price with a dollar prefix, while the VIP manager gets the raw
            // string.
            labelPrice.setText("$" + price);
            vipPointUIManager.setGroupInfo(price);
        }

        public void setStyle(int style) {
            this.style = style;
            // Atlas regions are named by style number. If no region matches, the card keeps its
            // previous background.
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("new_chest_group_package_" + style);
            if (region != null) {
                bg.setDrawable(new TextureRegionDrawable(region));
            }

            // Inner items that already exist are restyled here; ones created later get the stored
            // style in setItems.
            for (PackageItemInnerItem item : items) {
                item.setStyle(style);
            }

            TextureAtlas.AtlasRegion region1 = Assets.instance.ui.findRegion("new_chest_group_package_item_bg_" + style);
            goldItemBg.setDrawable(new TextureRegionDrawable(region1));
        }

        /**
         * itemIds and counts are parallel arrays, and counts must be at least as long as itemIds.
         * Inner items are reused by display position, and surplus ones are detached.
         */
        public void setItems(int[] itemIds, int[] counts) {
            boolean hasGold = false;
            int shownIndex = 0;
            for (int i = 0; i < itemIds.length; ++i) {
                int itemId = itemIds[i];
                int itemCount = counts[i];
                // coins in a four-item package are shown in the separate gold slot
                if (itemId == 1 && itemIds.length == BIG_COIN_ITEM_COUNT) {
                    // Example: ids {1, 5, 7, 9} put the count for id 1 in the gold slot and build
                    // three inner items. Ids {1, 5} show the coin as an ordinary inner item.
                    goldLabelCount.setText("\u00d7" + ZGame.instance.formatString(itemCount));
                    hasGold = true;
                } else {
                    PackageItemInnerItem innerItem;
                    if (items.size <= shownIndex) {
                        innerItem = new PackageItemInnerItem();
                        innerItem.setStyle(style);
                        group.addActor(innerItem.group);
                        items.add(innerItem);
                    } else {
                        innerItem = items.get(shownIndex);
                    }
                    shownIndex += 1;

                    // The flag is true for packages of fewer than four items, so a coin there gets
                    // the small coin icon.
                    innerItem.setItem(itemId, itemCount, itemIds.length < BIG_COIN_ITEM_COUNT);
                }
            }

            // remove redundant
            if (shownIndex < items.size) {
                for (int i = shownIndex; i < items.size; ++i) {
                    items.get(i).group.remove();
                }
                // Inclusive end index, matching the detach loop above.
                items.removeRange(shownIndex, items.size - 1);
            }

            layout(hasGold);
        }

        private void layout(boolean hasGold) {
            // The gold slot is shown or hidden even when there are no inner items to place.
            goldItem.setVisible(hasGold);

            if (items.size == 0) {
                return;
            }

            // The gold slot counts as a slot when choosing the scale, and the total is clamped to
            // 1..6 so it indexes the scale array. For example, three items plus gold give 4.
            int innerItemCount = MathUtils.clamp(items.size + (hasGold ? 1 : 0), 1, packageItemInnerItemScales.length - 1);

            Vector2 scale;

            // Only the four-slot case with gold uses its own scale; other counts use the scale
            // table.
            if (hasGold && innerItemCount == BIG_COIN_ITEM_COUNT) {
                scale = packageItemInnerItemWithGoldScale;
            } else {
                scale = packageItemInnerItemScales[innerItemCount];
            }

            float totalItemsWidth = 0;
            for (PackageItemInnerItem item : items) {
                item.group.setScale(scale.x, scale.y);
                totalItemsWidth += item.group.getWidth() * scale.x;
            }

            Actor centerPoint;

            if (hasGold) {
                // Three or fewer slots use the big center marker and more use the small one. For
                // example, three items plus gold (4 slots) use the small marker with gold, and two
                // items alone use the big marker.
                centerPoint = innerItemCount <= BIG_COIN_ITEM_COUNT - 1 ? withGoldBigCenterPoint : withGoldSmallCenterPoint;
            } else {
                centerPoint = innerItemCount <= BIG_COIN_ITEM_COUNT - 1 ? bigCenterPoint : smallCenterPoint;
            }

            float x = centerPoint.getX();
            float y = centerPoint.getY();

            // Starts at the left edge of the whole row, then moves half a scaled width in to the
            // first item's center. Example: center 300 and three items scaled to 80 wide give
            // centers 220, 300 and 380.
            x = x - totalItemsWidth / 2;

            x = x + items.first().group.getWidth() * scale.x / 2;
            for (int i = 0; i < items.size; ++i) {
                PackageItemInnerItem item = items.get(i);
                item.group.setPosition(x, y, Align.center);
                x += item.group.getWidth() * scale.x;
            }
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }
    }

    /**
     * One slot inside a package card: an icon, and either a count label or an unlock label
     * depending on the item type.
     */
    private class PackageItemInnerItem {
        private static final float PIECE_ICON_SCALE = 1;
        private static final float NORMAL_ICON_SCALE = 1.19f;
        private final Group group;
        private final Image bg;
        private final Image itemIcon;
        private final Label labelCount;
        private final Actor labelUnlock;

        PackageItemInnerItem() {
            group = (Group) cloner.cloneActor(templatePackageItemInnerItem);
            bg = (Image) group.findActor("bg");
            itemIcon = (Image) group.findActor("item_icon");
            labelCount = (Label) group.findActor("label_count");
            labelUnlock = group.findActor("label_unlock");
        }

        public void setStyle(int style) {
            // Same style naming as the card's gold slot. A missing region keeps the old
            // background.
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("new_chest_group_package_item_bg_" + style);
            if (region != null) {
                bg.setDrawable(new TextureRegionDrawable(region));
            }
        }

        public void setItem(int itemID, int count, boolean smallCoin) {
            // The bean is needed even on the coin path, because its type decides below which label
            // shows.
            ItemBean bean = Assets.instance.itemBeans.get(itemID);
            TextureAtlas.AtlasRegion region;
            if (smallCoin && itemID == 1) {
                region = Assets.instance.ui.findRegion("shop_coin3");
                // The coin icon uses its own scale and a lower center (y 65) than other items (y
                // 77).
                itemIcon.setScale(0.8f);
                itemIcon.setY(65, Align.center);
            } else {
                String iconPath = bean.getIcon_address(true);
                region = Assets.instance.ui.findRegion(iconPath);
                // Piece items keep scale 1, while other icons are enlarged to 1.19.
                itemIcon.setScale(Constant.isPieceItem(itemID) ? PIECE_ICON_SCALE : NORMAL_ICON_SCALE);
                itemIcon.setY(77, Align.center);
            }

            if (region != null) {
                ZGame.instance.changeDrawable(itemIcon, region);
                // The origin is reset after the drawable changes, so the scale set above pivots
                // around the new icon's center. If no region is found, the previous icon stays.
                itemIcon.setOrigin(Align.center);
            }


            if (bean.getType() == 2) { // 兵种用不同显示方式
                labelUnlock.setVisible(true);
                labelCount.setVisible(false);
            } else {
                String countText = "\u00d7" + ZGame.instance.formatString(count);
                labelCount.setText(countText);
                // Labels longer than seven characters, counting the leading ×, are shrunk to 70
                // percent so they fit the slot.
                labelCount.setFontScale(countText.length() > 7 ? 0.7f : 1f);
                labelUnlock.setVisible(false);
                labelCount.setVisible(true);
            }

        }
    }

    /**
     * One preferential entry: a title, a discount and price, a countdown, a background driven by
     * PreferAvatarManager and up to MAX_VISIBLE_COUNT item slots. Tapping the entry opens the
     * popup through the adapter, and its buy button goes to the presenter.
     */
    private class PreferentiallyItem{
        private final Group group;
        private final Group vipGroup;
        private final Label title;
        private final Label labelOff;
        private final Label labelNowPrice;
        private final Label countDown;
        private final Image bg;
        private final Label moreDotLabel;
        private final int MAX_VISIBLE_COUNT = 5;
        private final  Array<PreferentialtInnerItem> items;
        private final PreferAvatarManager preferAvatarManager;
        private final VIPPointUIManager vipPointUIManager; // vip点数
        private int shopId;
        private int style;
        public PreferentiallyItem(){
            group = (Group)cloner.cloneActor(templatePPItem);
            vipGroup = group.findActor("vip_group");
            title = (Label) group.findActor("title");
            labelOff = (Label) group.findActor("percent");
            labelNowPrice = (Label) group.findActor("buy_price");
            countDown = (Label) group.findActor("count_down_label");
            bg = (Image) group.findActor("bg");
            moreDotLabel = (Label) group.findActor("label_more");
            items = new Array<>();
            preferAvatarManager = new PreferAvatarManager(bg);
            vipPointUIManager = new VIPPointUIManager(vipGroup);
            setupButtonLister();
            addVipGroup();

        }

        private void setupButtonLister(){
            // A tap anywhere on the receiver area opens the popup dialog for this entry's current
            // shopId.
            CocosUtil.findActor(group, "dialog_receiver", Touchable.enabled).addListener(new LClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    adapter.showPopupSaleDialog(shopId);
                }


            });

            // The buy button goes to the presenter instead of the adapter, also with the current
            // shopId.
            CocosUtil.findActor(group, "btn_buy_group", Touchable.enabled).addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onPopupBuyButtonClicked(shopId);
                }


            });
        }

        private void addVipGroup() {
            // Numeric user objects are stored on the vip actors before the enclosing LayeredGroup
            // refreshes its layer ids.
            vipGroup.findActor("vip_bg").setUserObject(6);
            vipGroup.findActor("vip_icon").setUserObject(6);
            vipGroup.findActor("vip_point").setUserObject(7);
            ((LayeredGroup)vipGroup.getParent()).refreshLayerIds();
        }

        public void setPrice(String offRadio,String price){
            labelOff.setText(offRadio);
            labelNowPrice.setText("$"+price);
            setVipPoint(price);
        }

        private void setVipPoint(String price) {
            vipPointUIManager.setGroupInfo(price);
        }

        public void setCountDown(String countdown){
            countDown.setText(countdown);
        }

        public void setStyle(String bgName,String aniName){
            this.style = style;
            // The background image is chosen from bgName, and aniName is used only when the
            // default images must stand in.
            preferAvatarManager.setState(bgName,aniName);
        }

        public void setItems(int[] itemIds, int[] counts){
            // At most five items are shown. For example, seven ids show five slots and make the
            // "more" label visible.
            int count = Math.min(itemIds.length, MAX_VISIBLE_COUNT);
            int shownIndex = 0;

            for (int i = 0; i < count; ++i) {
                int itemId = itemIds[i];
                int itemCount = counts[i];
                PreferentialtInnerItem innerItem;
                if (items.size <= shownIndex) {
                    // New slots are cloned from the inner template and added to this entry's
                    // group; existing ones are refilled in place.
                    innerItem = new PreferentialtInnerItem((Group)cloner.cloneActor(templatePPInnerItem));
                    group.addActor(innerItem.group);
                    items.add(innerItem);
                } else {
                    innerItem = items.get(shownIndex);
                }
                shownIndex += 1;

                innerItem.setItemState(itemId,itemCount);
            }

            // remove redundant
            if (shownIndex < items.size) {
                for (int i = shownIndex; i < items.size; ++i) {
                    items.get(i).group.remove();
                }
                // Inclusive end index, matching the detach loop above.
                items.removeRange(shownIndex, items.size - 1);
            }
            moreDotLabel.setVisible(itemIds.length > MAX_VISIBLE_COUNT);
            layout();

        }

        private void layout() {
            for (int i = 0; i < items.size; i++) {
                PreferentialtInnerItem preferentialtInnerItem = items.get(i);
                // Slot i sits at the template x plus i steps of xDistancePP; y keeps the cloned
                // value.
                preferentialtInnerItem.group.setX(templatePPInnerItem.getX() + xDistancePP * i);
            }
        }


        public void setShopId(int shopId){
            this.shopId = shopId;
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void disposeSource(){
            // Releases the textures held by the avatar manager. clearItems calls this before
            // dropping the entry.
            preferAvatarManager.dispose();
        }
    }

    /**
     * One item slot inside a preferential entry, showing either a formatted count or a duration
     * for timed items.
     */
    private static class PreferentialtInnerItem{
        private static final float ICON_NORMAL_SCALE = 0.55f;
        private static final float ICON_PIECES_SCALE = 0.5f;

        private final Group group;
        private final Image bg;
        private final Image icon;
        private final Label labelCount;
        private final Group timedGroup;
        private final Label timedItemDuration;

        public PreferentialtInnerItem(Group group) {
            this.group = group;
            bg = (Image) group.findActor("item_bg");
            icon = (Image) group.findActor("item_icon");
            icon.setOrigin(Align.center);
            labelCount = (Label) group.findActor("item_count");
            timedGroup = (Group) group.findActor("timed_item_group");
            timedItemDuration = (Label) timedGroup.findActor("timed_item_duration");
        }

        public void setItemState(int itemId,int count) {
            ItemRegionUtils.setItemImage(icon,itemId,true);
            // Piece items are drawn at 0.5 and other items at 0.55, both scaled around the center
            // set in the constructor.
            icon.setScale(Constant.isPieceItem(itemId)?ICON_PIECES_SCALE:ICON_NORMAL_SCALE);
            setReward(itemId,count);
        }

        protected void setReward(int id, int count) {
            boolean isTimedItem = Constant.isTimedItem(id);

            // Formatted for every item, but only shown for items that are not timed.
            String countStr = ""+ NumberFormatUtils.formatKMBNumberShorterWithFloatPoint(count);

            if (isTimedItem) {
                // Timed items show the raw count followed by "m" inside the timed group instead of
                // the count label.
                timedItemDuration.setText(count + "m");
            } else {
                labelCount.setText(countStr);
            }

            // Exactly one of the count label and the timed group is visible after each call.
            labelCount.setVisible(!isTimedItem);
            timedGroup.setVisible(isTimedItem);
        }
    }

    /**
     * Chooses the background image of a preferential entry. Two default images are loaded straight
     * from bundled files, and other names are loaded from asset package 0 through the base
     * manager.
     */
    private class PreferAvatarManager extends BigAvatarManager {
        private Texture innerTexture;
        private static final String innerPicPath = "image/single/popupimg/";
        private final String DEFAULT_BG_NAME = "pack_special_sale_8";
        private final String DEFAULT_BG_TREASURE_NAME = "pack_special_sale_7";

        public PreferAvatarManager(Image image) {
            // The base manager looks up named images under raw/popupimg of asset package 0. The
            // origin is centered so scaling pivots on the middle.
            super(image, Assets.instance.getAssetPackagePath(0).child("raw").child("popupimg"));
            image.setOrigin(Align.center);
        }

        public void setState(String bgName, String aniName){

            // default backgrounds are loaded straight from bundled image files
            if (DEFAULT_BG_NAME.equals(bgName)){

                // Both default names bypass the base manager and build a Texture here, which
                // dispose later releases.
                innerTexture = new Texture(innerPicPath + DEFAULT_BG_NAME+".webp");
                TextureRegion textureRegion = new TextureRegion(innerTexture);
                image.setDrawable(new TextureRegionDrawable(textureRegion));
            }
            else if (DEFAULT_BG_TREASURE_NAME.equals(bgName)){

                innerTexture = new Texture(innerPicPath + DEFAULT_BG_TREASURE_NAME+".webp");
                TextureRegion textureRegion = new TextureRegion(innerTexture);
                image.setDrawable(new TextureRegionDrawable(textureRegion));
            }
            else if (!Assets.instance.isPackageLoaded(0)) {
                if (aniName.endsWith("in")) {
                    innerTexture = new Texture(innerPicPath + DEFAULT_BG_NAME+".webp");
                    TextureRegion textureRegion = new TextureRegion(innerTexture);
                    image.setDrawable(new TextureRegionDrawable(textureRegion));
                } else {
                    innerTexture = new Texture(innerPicPath + DEFAULT_BG_TREASURE_NAME+".webp");
                    TextureRegion textureRegion = new TextureRegion(innerTexture);
                    image.setDrawable(new TextureRegionDrawable(textureRegion));
                }
            } else {
                // When package 0 is loaded, the named image is handed to the base manager and
                // activated.
                setTextureName(bgName, false);
                activate();
            }

        }


        @Override
        public void dispose() {
            super.dispose();
            // A texture is present only if one of the bundled-file branches ran; the drawable is
            // cleared before it is released.
            if (innerTexture != null){
                image.setDrawable(null);
                innerTexture.dispose();
            }
        }
    }

    /**
     * Host services the view relies on: parsing scene files for templates, purchases, screen
     * refreshes and dialogs.
     */
    public interface Adapter {


        void startPurchaseFlow(int shopId);

        void updateScreen();

        void setRechargePendingActionHandled();

        void showClaimDialog(ChestManager.Result[] results, int price);

        /**
         * Must return a group that contains all the named template actors read in
         * getTemplateItems.
         */
        Group parseScene(String path);

        /**
         * Called with the entry's shopId when the preferential entry itself is tapped.
         */
        void showPopupSaleDialog(int index);
    }
}
