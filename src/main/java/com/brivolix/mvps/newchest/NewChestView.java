/*
 * Builds a vertically scrolling scene2d screen with a stack of package offer rows at the bottom
 * and, above them, a block of three chests and three card bags. Every row and tile is a clone of a
 * template actor, and those templates are read once from a parsed scene file. Clicks are forwarded
 * to the presenter, and whatever the presenter decides (dialogs, fly animations, ads, purchases)
 * is passed on to the adapter. setPresenter must come before any click or before start, act or the
 * other forwarding calls. setIsChestAlterLayout must run before setPackageItems,
 * layoutChestAndCardBag or any chest or card-bag state call, because all of these read the
 * containers it creates.
 */
package com.brivolix.mvps.newchest;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.ItemBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.uiManager.VIPPointUIManager;
import com.brivolix.utils.CenterLayouter;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NewChestView implements NewChestContracts.View {
    /**
     * Vertical space, in scene units, kept above the chest block and below the lowest package row
     * when the scroll content height is computed.
     */
    private static final float TOP_PADDING = 180;
    private static final float BOTTOM_PADDING = 120;


    public interface Adapter {
        Group parseScene(String scenePath);
        void updateScreen();
        void showClaimDialog(ChestManager.Result[] chestRewards, int chestType);
        void showBuyDiamondDialog(int diamondCountNeeded);
        /**
         * Called by showGetChestAnimation and showGetCardAnimation right before
         * showItemFlyAnimation, with the same item id and count.
         */
        void reserveItemCountForItemFlyAnimation(int itemId, int count);
        void showItemFlyAnimation(int itemId, int count, float x, float y, Actor fromActor);
        void setChestRedDot(int redDotCount);
        void showCardBagOpenDialog(int cardType, boolean buyCard, Array<RewardsManager.Result> rewards);
        void showCardBagDetailDialog(int type);

        void startPurchaseFlow(int diamondCountNeeded);

        void showVideoAd(PendingAction pendingAction);

        void setRechargePendingActionHandled();

        void showChestDetailDialog(int type, boolean isChestAlterLayout);
    }


    /**
     * Stays null until setPresenter is called; every click listener and the start, act and ad
     * callbacks dereference it.
     */
    private NewChestContracts.Presenter presenter;
    private final Adapter adapter;
    private final Scene2DCloner cloner;
    private final DecimalFormat priceFormatter;

    private final ScrollPane scrollPane;
    /**
     * Scroll content: the package rows and the chest container are added here, and its height, set
     * in setPackageItems or layoutChestAndCardBag, sets how far the pane can scroll.
     */
    private final Group rootGroup;
    /**
     * Pool of package rows reused across setPackageItems calls; index 0 is the bottom row, which
     * shows the last PackageInfo.
     */
    private Array<PackageItem> packageItems;
    /**
     * Holds both the chest row and the card-bag row; it is created by createChestGroup and filled
     * further by createCardGroup.
     */
    private LayeredGroup chestContainer;
    private ChestItem[] chestItems;
    private CardBagItem[] cardBagItems;

    private Group templatePackageItem;
    private Group templatePackageItemInnerItem;
    private Group templateChestItem;
    private Group templateChestItemAlter;
    private Actor templateChestGroup;
    private Group templateCardItem;
    private Group templateCardItemAlter;
    /**
     * Height of the designer actor named "alter_height", used in place of the template group
     * height when the alternative layout is chosen.
     */
    private float templateChestGroupAlterHeight;

    /**
     * Indexed by the total number of tiles in a package row (1 to 6); index 0 is never filled.
     */
    private Vector2[] packageItemInnerItemScales;
    private Vector2 packageItemInnerItemWithGoldScale;

    /**
     * Anchor actors whose x and y, in package-row coordinates, give the center point that the
     * inner tiles of a row are laid out around.
     */
    private Actor withGoldBigCenterPoint;
    private Actor withGoldSmallCenterPoint;
    private Actor bigCenterPoint;
    private Actor smallCenterPoint;


    /**
     * The adapter has to be assigned before getTemplateItems, because that method calls
     * adapter.parseScene.
     */
    NewChestView(Group rootGroup, Adapter adapter) {
        this.adapter = adapter;
        cloner = new Scene2DCloner(true);
        priceFormatter = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.US));

        getTemplateItems();

        // The field is a fresh LayeredGroup used as scroll content, which is separate from the
        // constructor parameter of the same name.
        this.rootGroup = new LayeredGroup();
        scrollPane = new ScrollPane(this.rootGroup);
        // Touches that move less than 20 units are treated as taps instead of flick drags, so
        // buttons inside the pane stay clickable.
        scrollPane.setFlickScrollTapSquareSize(20);
        scrollPane.setBounds(0,0,Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);

        // Here rootGroup is the parameter, which shadows the field, so the scroll pane goes into
        // the host group handed in by the caller.
        rootGroup.addActor(scrollPane);

        packageItems = new Array<>();

    }

    /**
     * Creates the container, sized to the template group's x and width with a height chosen by
     * layout, and spreads three chests evenly so the first is flush left and the last flush right.
     * For a container 600 wide and chests 180 wide: total 540, gap (600 - 540) / 2 = 30, so x = 0,
     * 210, 420. The container's y stays 0 until a layout pass moves it.
     */
    private void createChestGroup(boolean isAlterLayout) {
        chestContainer = new LayeredGroup();
        float groupHeight = isAlterLayout ? templateChestGroupAlterHeight : templateChestGroup.getHeight();
        chestContainer.setBounds(templateChestGroup.getX(),0,templateChestGroup.getWidth(),groupHeight);
        this.rootGroup.addActor(chestContainer);

        chestItems = new ChestItem[3];
        for (int i = 0; i < chestItems.length; i++) {
            ChestItem chestItem = new ChestItem(i,isAlterLayout);
            chestItems[i] = chestItem;
            // The index also selects the art: 0, 1 and 2 map to the three cases in setChestType.
            chestItem.setChestType(i);
            chestContainer.addActor(chestItem.group);
        }

        // Every chest is taken to have the width of the first one.
        float totalWidth = chestItems[0].group.getWidth() * chestItems.length;
        float padding = (chestContainer.getWidth() - totalWidth) / (chestItems.length - 1);
        float x = 0;
        for (ChestItem chestItem : chestItems) {
            chestItem.group.setX(x);
            x += chestItem.group.getWidth() + padding;
        }
    }

    /**
     * Adds the card bags to chestContainer, so it must run after createChestGroup. Spacing uses
     * the same flush-left and flush-right formula as the chests. Every bag is built with the alter
     * flag set; only the y read below depends on isAlterLayout.
     */
    private void createCardGroup(boolean isAlterLayout) {
        cardBagItems = new CardBagItem[3];
        for (int i = 0; i < cardBagItems.length; i++) {
            CardBagItem cardItem = new CardBagItem(i, true);
            cardBagItems[i] = cardItem;
            cardItem.setCardType(i);
            chestContainer.addActor(cardItem.group);
        }

        float totalWidth = cardBagItems[0].group.getWidth() * cardBagItems.length;
        float padding = (chestContainer.getWidth() - totalWidth) / (cardBagItems.length - 1);
        // All three bags share the template's y, so the vertical position inside the container
        // mirrors the designer layout.
        float y = (isAlterLayout ? templateCardItemAlter : templateCardItem).getY();
        float x = 0;
        for (CardBagItem cardItem : cardBagItems) {
            cardItem.group.setPosition(x, y);
            x += cardItem.group.getWidth() + padding;
        }
    }

    /**
     * Parses the scene once and keeps references to named template actors. Removing an actor from
     * its template means clones of that template come without it: package rows start with no inner
     * tiles, and no anchor points are drawn. The anchors' positions are still read later.
     */
    private void getTemplateItems() {
        Group newChestGroup = adapter.parseScene("cocos/group/newChestGroup.json");

        templatePackageItem = (Group)newChestGroup.findActor("package_item");
        templatePackageItemInnerItem = (Group)templatePackageItem.findActor("item");
        // PackageItem clones this tile itself, once for each item it shows.
        templatePackageItemInnerItem.remove();

        templateChestItem = (Group)newChestGroup.findActor("chest_item");
        templateChestGroup = newChestGroup.findActor("chest_item_group");
        templateChestItemAlter = (Group)newChestGroup.findActor("chest_item_alter");
        templateCardItem = (Group)newChestGroup.findActor("cardbag_item");
        templateCardItemAlter = (Group)newChestGroup.findActor("cardbag_item_alter");
        templateChestGroupAlterHeight = newChestGroup.findActor("alter_height").getHeight();

        withGoldBigCenterPoint = templatePackageItem.findActor("with_gold_big_center_point");
        withGoldSmallCenterPoint = templatePackageItem.findActor("with_gold_small_center_point");
        bigCenterPoint = templatePackageItem.findActor("big_center_point");
        smallCenterPoint = templatePackageItem.findActor("small_center_point");

        withGoldBigCenterPoint.remove();
        withGoldSmallCenterPoint.remove();
        bigCenterPoint.remove();
        smallCenterPoint.remove();

        // The array has size 7 so that the index equals the tile count up to 6. Only scale_3 to
        // scale_6 exist in the scene.
        packageItemInnerItemScales = new Vector2[7];
        for (int i = 3; i <= 6; i++) {
            Actor scaleActor = newChestGroup.findActor("scale_" + i);
            packageItemInnerItemScales[i] = new Vector2(scaleActor.getScaleX(), scaleActor.getScaleY());
        }
        // Counts 1 and 2 reuse the scale_3 vector, so all three indices point at the same Vector2
        // instance.
        packageItemInnerItemScales[2] = packageItemInnerItemScales[1] = packageItemInnerItemScales[3];
        // Used in place of packageItemInnerItemScales[4] when a row has four tiles counting the
        // gold slot.
        Actor scaleActor = newChestGroup.findActor("scale_4_with_gold");
        packageItemInnerItemWithGoldScale = new Vector2(scaleActor.getScaleX(), scaleActor.getScaleY());
    }

    @Override
    public void setPresenter(NewChestContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reuses pooled rows and stacks them upward from BOTTOM_PADDING, using each row's own height.
     * Infos are read in reverse, so the first info ends up at the top, just under the chests. For
     * three rows 200 high, the rows sit at y 120, 320 and 520, and y ends at 720.
     */
    @Override
    public void setPackageItems(Array<NewChestContracts.PackageInfo> packageInfos) {
        float y = BOTTOM_PADDING;
        for (int j = 0; j < packageInfos.size; j++) {
            NewChestContracts.PackageInfo packageInfo = packageInfos.get(packageInfos.size - j - 1);
            PackageItem item;
            // Row j already exists in the pool; otherwise a new row is created and added to the
            // scroll content.
            if (j < packageItems.size) {
                item = packageItems.get(j);
            } else {
                item = new PackageItem();
                packageItems.add(item);
                rootGroup.addActor(item.group);
            }

            item.group.setY(y);
            y += item.group.getHeight();

            item.setPrice(packageInfo.price);
            item.setShopId(packageInfo.shopId);
            item.setItems(packageInfo.itemIds, packageInfo.itemCounts);
            // Style goes last: setItems gives any new tiles the row's previous style, and setStyle
            // then restyles every tile, including those new ones.
            item.setStyle(packageInfo.style);
        }

        // Surplus rows from an earlier, longer list are detached from the scene, then trimmed from
        // the pool so its size matches packageInfos.
        if (packageInfos.size < packageItems.size) {
            for (int i = packageInfos.size; i < packageItems.size; i++) {
                packageItems.get(i).group.remove();
            }
            packageItems.removeRange(packageInfos.size, packageItems.size - 1);
        }

        // The chests sit right above the packages, but never lower than the top of the screen
        // minus TOP_PADDING. With screen height 1280 and chest height 600 the floor is 1280 - 180
        // - 600 = 500; max(720, 500) = 720, and the content height becomes 720 + 600 + 180 = 1500.
        float y1 = Math.max(y,Configuration.adjustScreenHeight - TOP_PADDING - chestContainer.getHeight());
        chestContainer.setY(y1);
        rootGroup.setHeight(y1 + chestContainer.getHeight() + TOP_PADDING);
        // Makes the scroll pane re-read the new content height.
        scrollPane.invalidate();
    }

    /**
     * type indexes chestItems (0 to 2). A positive count shows the open state; zero shows the buy
     * state with btnPrice.
     */
    @Override
    public void setChestButtonState(int type, int chestCount, int btnPrice) {
        ChestItem chestItem = chestItems[type];
        chestItem.setChestCount(chestCount);
        chestItem.setButtonState(chestCount > 0, btnPrice);
    }

    @Override
    public void setCardBagButtonState(int type, int cardCount, int btnPrice) {
        CardBagItem cardItem = cardBagItems[type];
        cardItem.setCardCount(cardCount);
        cardItem.setButtonState(cardCount > 0,btnPrice);
    }

    @Override
    public void showCardBagOpenDialog(int type, Array<RewardsManager.Result> result) {
        adapter.showCardBagOpenDialog(type, true, result);
    }

    @Override
    public void showCardBagDetailDialog(int type) {
        adapter.showCardBagDetailDialog(type);
    }

    @Override
    public void setChestWatchButtonState(int type, boolean watchReady, boolean cooling, int current, int max, long coolingTimeLeft) {
        chestItems[type].setWatchButtonState(watchReady, cooling, current, max, coolingTimeLeft);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showClaimDialog(ChestManager.Result[] chestRewards, int chestType) {
        adapter.showClaimDialog(chestRewards, chestType);
    }

    @Override
    public void showBuyDiamondDialog(int diamondCountNeeded) {
        adapter.showBuyDiamondDialog(diamondCountNeeded);
    }

    /**
     * The start point is the open button's center in its parent's coordinates, and that parent is
     * passed along with it.
     */
    @Override
    public void showGetChestAnimation(int type, int chestItemId, int chestOpenCount) {
        Actor actor = chestItems[type].btnOpen;
        adapter.reserveItemCountForItemFlyAnimation(chestItemId, chestOpenCount);
        adapter.showItemFlyAnimation(chestItemId, chestOpenCount, actor.getX(Align.center), actor.getY(Align.center), actor.getParent());
    }

    @Override
    public void showGetCardAnimation(int cardType, int cardItemId, int cardOpenCount) {
        Actor actor = cardBagItems[cardType].btnOpen;
        adapter.reserveItemCountForItemFlyAnimation(cardItemId, cardOpenCount);
        adapter.showItemFlyAnimation(cardItemId, cardOpenCount, actor.getX(Align.center), actor.getY(Align.center), actor.getParent());
    }

    /**
     * Only the adapter's red dot gets this count; the per-chest red dots are set through
     * setChestButtonState.
     */
    @Override
    public void setChestCount(int chestCount) {
        adapter.setChestRedDot(chestCount);
    }

    /**
     * Same placement as at the end of setPackageItems, but it ignores package rows and uses
     * BOTTOM_PADDING as the lowest y. With screen height 1280 and chest height 600: y = max(120,
     * 500) = 500, and the content height is 1280, so nothing scrolls.
     */
    @Override
    public void layoutChestAndCardBag() {
        float y = Math.max(BOTTOM_PADDING, Configuration.adjustScreenHeight - TOP_PADDING - chestContainer.getHeight());
        chestContainer.setY(y);
        rootGroup.setHeight(y + chestContainer.getHeight() + TOP_PADDING);
        scrollPane.invalidate();
    }

    @Override
    public void startPurchaseFlow(int diamondCountNeeded) {
        adapter.startPurchaseFlow(diamondCountNeeded);
    }

    @Override
    public void showChestDetailDialog(int chestType, boolean isChestAlterLayout) {
        adapter.showChestDetailDialog(chestType, isChestAlterLayout);
    }

    /**
     * Builds the chest row and then the card row into a new container; the order matters because
     * createCardGroup adds to chestContainer.
     */
    @Override
    public void setIsChestAlterLayout(boolean isChestAlterLayout) {
        createChestGroup(isChestAlterLayout);
        createCardGroup(isChestAlterLayout);
    }

    @Override
    public void showVideoAd(PendingAction pendingAction) {
        adapter.showVideoAd(pendingAction);
    }

    @Override
    public void setRechargePendingActionHandled() {
        adapter.setRechargePendingActionHandled();
    }

    /**
     * Runs in the opposite direction from the adapter forwards, passing the host's pending
     * recharge on to the presenter.
     */
    @Override
    public void handleRechargePendingAction(int goodsIndex, IntIntMap chestsCount) {
        presenter.handleRechargePendingAction(goodsIndex,chestsCount);
    }

    public void screenUpdated() {
        presenter.onScreenUpdated();
    }

    public void start() {
        presenter.start();
    }

    public void handleVideoPendingAction(PendingAction pendingAction) {
        presenter.onAdWatched(pendingAction);
    }

    public void handleVideoSkippedAction(PendingAction pendingAction) {
        presenter.onAdSkipped(pendingAction);
    }

    public void act() {
        presenter.act();
    }

    /**
     * One package offer row: an optional gold slot, a centered strip of item tiles, a price label,
     * a buy button that reports its shop id to the presenter, and a VIP points group.
     */
    private class PackageItem {
        /**
         * When a package has exactly this many entries, item id 1 goes into the separate gold slot
         * instead of a tile.
         */
        public static final int BIG_COIN_ITEM_COUNT = 4;
        private final Group group;
        private final Array<PackageItemInnerItem> items;
        private int style;
        private final Image bg;
        private final Group goldItem;
        private final Group vipGroup;
        private final Image goldItemBg;
        private final Label goldLabelCount;
        private final Label labelPrice;
        private final Group btnBuy;
        private int shopId;
        private VIPPointUIManager vipManager;

        PackageItem() {
            group = (Group)cloner.cloneActor(templatePackageItem);
            // The row itself ignores touches, but its children, such as the buy button, still
            // receive them.
            group.setTouchable(Touchable.childrenOnly);
            this.items = new Array<>();
            // Tiles created before the first setStyle call take style 1.
            style = 1;

            bg = (Image) group.findActor("bg");
            goldItem = (Group) group.findActor("gold_item");
            vipGroup = (Group) group.findActor("vip");
            goldItemBg = (Image) goldItem.findActor(("bg"));
            goldLabelCount = (Label) goldItem.findActor("label_count");

            labelPrice = (Label) group.findActor("label_price");

            btnBuy = (Group) group.findActor("btn_buy");
            btnBuy.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onPackageButtonClicked(shopId);
                }
            });

            // Integer user objects are set on the VIP parts, then the parent LayeredGroup's
            // refreshLayerIds is called, so that call has to follow the assignments.
            vipGroup.findActor("vip_bg").setUserObject(2);
            vipGroup.findActor("vip_icon").setUserObject(2);
            vipGroup.findActor("vip_point").setUserObject(3);
            ((LayeredGroup)vipGroup.getParent()).refreshLayerIds();

            vipManager = new VIPPointUIManager(vipGroup);

        }

        /**
         * The label shows the string with a "$" prefix, while the VIP manager gets the raw string.
         */
        public void setPrice(String price) {
            labelPrice.setText("$" + price);
            vipManager.setGroupInfo(price);
        }

        /**
         * If the atlas has no region for this style, the background keeps its previous drawable.
         * The gold slot uses the same item-background region as the tiles.
         */
        public void setStyle(int style) {
            this.style = style;
            TextureAtlas.AtlasRegion bgRegion = Assets.instance.ui.findRegion("new_chest_group_package_" + style);
            if (bgRegion != null) {
                bg.setDrawable(new TextureRegionDrawable(bgRegion));
            }

            for (PackageItemInnerItem item : items) {
                item.setStyle(style);
            }

            TextureAtlas.AtlasRegion goldItemBgRegion = Assets.instance.ui.findRegion("new_chest_group_package_item_bg_" + style);
            if (goldItemBgRegion != null) {
                goldItemBg.setDrawable(new TextureRegionDrawable(goldItemBgRegion));
            }
        }

        /**
         * itemCounts is read in parallel with itemIds and must be at least as long. For ids [1, 5,
         * 7, 9], id 1 fills the gold label and the other three become tiles. For [1, 5], id 1
         * becomes an ordinary tile with the reduced coin art. For five entries that include 1, it
         * becomes a normal tile.
         */
        public void setItems(int[] itemIds, int[] itemCounts) {
            int innerItemCount = 0;
            boolean hasGold = false;
            for (int i = 0; i < itemIds.length; i++) {
                int itemId = itemIds[i];
                int itemCount = itemCounts[i];
                if (itemId == 1 && itemIds.length == BIG_COIN_ITEM_COUNT) {
                    hasGold = true;
                    goldLabelCount.setText("×" + ZGame.instance.formatString(itemCount));
                } else {
                    PackageItemInnerItem innerItem;
                    // Tiles are reused by position, and a new one is created only when the pool
                    // runs short.
                    if (items.size <= innerItemCount) {
                        innerItem = new PackageItemInnerItem();
                        innerItem.setStyle(style);
                        group.addActor(innerItem.group);
                        items.add(innerItem);
                    } else {
                        innerItem = items.get(innerItemCount);
                    }
                    innerItemCount++;
                    // The reduce flag is true for packages with fewer than four entries;
                    // PackageItemInnerItem.setItem only uses it when the id is 1.
                    innerItem.setItem(itemId, itemCount, itemIds.length < BIG_COIN_ITEM_COUNT);
                }
            }

            // Tiles left over from an earlier, longer item list are detached and trimmed.
            if (innerItemCount < items.size) {
                for (int i = innerItemCount; i < items.size; i++) {
                    items.get(i).group.remove();
                }
                items.removeRange(innerItemCount, items.size - 1);
            }

            layout(hasGold);
        }

        /**
         * Scales the tiles for the total count and centers them on the chosen anchor. Widths are
         * multiplied by scale.x because getWidth returns the unscaled width.
         */
        private void layout(boolean hasGold) {
            goldItem.setVisible(hasGold);

            // With no tiles there is nothing to place, but the gold slot's visibility has already
            // been set.
            if (items.size == 0) {
                return;
            }

            // The gold slot counts toward the total, and the clamp keeps the index within 1 to 6,
            // so a row with 7 tiles still uses the 6-tile scale.
            int totalItems = MathUtils.clamp(items.size + (hasGold ? 1 : 0), 1, packageItemInnerItemScales.length - 1);

            Vector2 scale = hasGold && totalItems == 4 ? packageItemInnerItemWithGoldScale : packageItemInnerItemScales[totalItems];

            float totalWidth = 0;
            for (PackageItemInnerItem item : items) {
                item.group.setScale(scale.x, scale.y);
                totalWidth += item.group.getWidth() * scale.x;
            }

            // Rows with up to three tiles use the big anchor, and larger rows use the small one.
            Actor centerPoint;
            if (hasGold) {
                centerPoint = totalItems <= 3 ? withGoldBigCenterPoint : withGoldSmallCenterPoint;
            } else {
                centerPoint = totalItems <= 3 ? bigCenterPoint : smallCenterPoint;
            }

            // x starts at the center of the first tile. With three tiles 150 wide at scale 0.8
            // (120 each, total 360) and an anchor at x 400: 400 - 180 + 60 = 280, then 400 and
            // 520.
            float x = centerPoint.getX() - totalWidth / 2 + items.first().group.getWidth() * scale.x / 2;

            for (int i = 0; i < items.size; i++) {
                PackageItemInnerItem item = items.get(i);
                item.group.setPosition(x, centerPoint.getY(), Align.center);
                x += item.group.getWidth() * scale.x;
            }
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }
    }

    /**
     * One item tile in a package row: background, icon, and either a count label or an unlock
     * label.
     */
    private class PackageItemInnerItem {
        private static final float NORMAL_ICON_SCALE = 1.19f;
        private static final float PIECE_ICON_SCALE = 1.0f;
        private final Group group;
        private final Image bg;
        private final Image itemIcon;
        private final Label labelCount;
        private final Actor labelUnlock;

        PackageItemInnerItem() {
            group = (Group)cloner.cloneActor(templatePackageItemInnerItem);
            bg = (Image)group.findActor("bg");
            itemIcon = (Image)group.findActor("item_icon");
            labelCount = (Label)group.findActor("label_count");
            labelUnlock = group.findActor("label_unlock");
        }

        public void setStyle(int style) {
            TextureAtlas.AtlasRegion bgRegion = Assets.instance.ui.findRegion("new_chest_group_package_item_bg_" + style);
            if (bgRegion != null) {
                bg.setDrawable(new TextureRegionDrawable(bgRegion));
            }
        }

        /**
         * itemBeans must hold an entry for itemId, because the bean is dereferenced on both
         * branches and again for its type.
         */
        public void setItem(int itemId, int itemCount, boolean reduce) {
            ItemBean item = Assets.instance.itemBeans.get(itemId);
            TextureAtlas.AtlasRegion itemRegion;
            // The reduced case uses dedicated coin art at scale 0.8, centered at y 65. Other items
            // use their bean icon at y 77, scaled 1.0 for piece items and 1.19 otherwise.
            if (reduce && itemId == 1) {
                itemRegion = Assets.instance.ui.findRegion("shop_coin3");
                itemIcon.setScale(0.8f);
                itemIcon.setY(65, Align.center);
            } else {
                String itemRegionPath = item.getIcon_address(true);
                itemRegion = Assets.instance.ui.findRegion(itemRegionPath);
                itemIcon.setScale(Constant.isPieceItem(itemId) ? PIECE_ICON_SCALE : NORMAL_ICON_SCALE);
                itemIcon.setY(77, Align.center);
            }

            // If the region is missing, the icon keeps its previous drawable and origin, though
            // its scale and y have already changed.
            if (itemRegion != null) {
                ZGame.instance.changeDrawable(itemIcon, itemRegion);
                itemIcon.setOrigin(Align.center);
            }
            // Items of type 2 show the unlock label instead of a count.
            if (item.getType() == 2) {
                labelUnlock.setVisible(true);
                labelCount.setVisible(false);
            } else {
                String text = "×" + ZGame.instance.formatString(itemCount);
                labelCount.setText(text);
                // Texts longer than 7 characters, "×" included, are drawn at 0.7 scale to fit the
                // tile.
                labelCount.setFontScale(text.length() > 7 ? 0.7f : 1);
                labelUnlock.setVisible(false);
                labelCount.setVisible(true);
            }
        }
    }

    /**
     * One chest tile, cloned from the normal or alternative template. It has an open or buy
     * button, a tappable icon, a red count dot, an optional watch-ad button and, unless the poor
     * setting is on, a spine animation.
     */
    private class ChestItem {
        private final boolean alter;
        private final Group group;
        private final Image bg;
        private final Group chestIcon;
        private final Label title;
        private final Image icon;
        private final Group btnOpen;
        private final Actor btnBgOpen;
        private final Actor btnBgBuy;
        private final Actor btnLabelOpen;
        private final Actor btnDiamondIcon;
        private final Label btnLabelDiamondCount;
        private final WatchButton watchButton;
        private final CenterLayouter centerLayouter;
        private final LayeredGroup redDot;
        private BaseAnimation chestAni;

        ChestItem(int type, boolean isChestAlterLayout) {
            alter = isChestAlterLayout;
            group = (Group)cloner.cloneActor(isChestAlterLayout ? templateChestItemAlter : templateChestItem);
            bg = (Image)group.findActor("bg");
            chestIcon = (Group)group.findActor("chest_icon");
            Actor chestGroup = chestIcon.findActor("icon");
            title = (Label)group.findActor("title");
            icon = (Image)group.findActor("icon");
            btnOpen = (Group)group.findActor("btn_open");
            btnBgOpen = group.findActor("open_bg");
            btnBgBuy = group.findActor("buy_bg");
            Group watchGroup = (Group)group.findActor("btn_watch");
            // The watch button exists only if the cloned template has "btn_watch"; the listener
            // setup and setWatchButtonState both check for null.
            watchButton = watchGroup != null ? new WatchButton(watchGroup) : null;
            btnLabelOpen = btnOpen.findActor("label_open");
            btnDiamondIcon = btnOpen.findActor("diamond_icon");
            btnLabelDiamondCount = (Label)btnOpen.findActor("label_diamond_count");
            centerLayouter = new CenterLayouter(btnDiamondIcon, btnLabelDiamondCount);
            redDot = (LayeredGroup)group.findActor("red_dot");
            // Integer user objects are set on the dot's parts, then refreshLayerIds is called, so
            // the order matters here as well.
            RedDotHelper.setupRedDotAnimation(redDot);
            redDot.findActor("red_dot_bg").setUserObject(3);
            redDot.findActor("red_dot_text").setUserObject(5);
            redDot.refreshLayerIds();


            btnOpen.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onChestButtonClicked(type);
                }
            });
            // Only the inner "icon" actor takes touches, so a tap on the rest of the icon group
            // (such as the animation) does not fire the detail click.
            chestIcon.setTouchable(Touchable.childrenOnly);
            chestGroup.setTouchable(Touchable.enabled);
            chestGroup.addListener(new SoundButtonListener(chestIcon) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onChestIconClicked(type);
                }
            });

            if (watchButton != null) {
                watchButton.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onChestWatchClicked(type);
                    }
                });
            }
            createChestAnimation();
        }

        private void createChestAnimation() {
            // With Configuration.poor set, chestAni stays null, and setChestType then skips
            // setting the animation.
            if (Configuration.poor) return;

            chestAni = new BaseAnimation(Assets.instance.assetManager.get("animations/xiangzi.json", SkeletonData.class));
            chestAni.setUserObject(6);
            chestIcon.addActor(chestAni);
        }

        public void setChestCount(int count) {
            redDot.setVisible(count > 0);
            RedDotHelper.setRedDotCount(redDot, count);
        }

        /**
         * Unlocked shows the open background and label; locked shows the buy background, diamond
         * icon and price. The price text is updated in both cases and centered with the icon.
         */
        public void setButtonState(boolean unlocked, int btnPrice) {
            btnBgOpen.setVisible(unlocked);
            btnBgBuy.setVisible(!unlocked);
            btnLabelDiamondCount.setVisible(!unlocked);
            btnDiamondIcon.setVisible(!unlocked);
            btnLabelOpen.setVisible(unlocked);
            centerLayouter.setLabelText(ZGame.instance.formatString(btnPrice));
        }

        /**
         * Chooses background, title, icon and animation by type. Types outside 0 to 2 fall back to
         * the type 0 values. The background comes from the ui atlas and the icon from the bigUI
         * atlas, and a missing region leaves the old drawable in place.
         */
        public void setChestType(int type) {
            String chestBgStr;
            String chestTypeStr;
            String chestIconStr;
            String chestAniStr;

            switch (type) {
                case 0:
                    chestBgStr = alter ? "new_chest_view_bg_taller_blue" : "new_chest_view_bg_blue";
                    chestTypeStr = "COMMON";
                    chestIconStr = "chest_group_rare_chest";
                    chestAniStr = "xiao";
                    break;
                case 1:
                    chestBgStr = alter ? "new_chest_view_bg_taller_red" : "new_chest_view_bg_red";
                    chestTypeStr = "EPIC";
                    chestIconStr = "chest_group_epic_chest";
                    chestAniStr = "hong_xiao";
                    break;
                case 2:
                    // Type 2 in the normal layout uses a background name that does not follow the
                    // pattern of the other cases.
                    chestBgStr = alter ? "new_chest_view_bg_taller_purple" : "new_shop_group_diamond_bg_special";
                    chestTypeStr = "LEGEND";
                    chestIconStr = "chest_group_legend_chest";
                    chestAniStr = "jin_xiao";
                    break;
                default:
                    chestBgStr = alter ? "new_chest_view_bg_taller_blue" : "new_chest_view_bg_blue";
                    chestTypeStr = "COMMON";
                    chestIconStr = "chest_group_rare_chest";
                    chestAniStr = "xiao";
                    break;
            }
            TextureAtlas.AtlasRegion chestBgRegion = Assets.instance.ui.findRegion(chestBgStr);
            if (chestBgRegion != null) {
                ZGame.instance.changeDrawable(bg, chestBgRegion);
            }
            title.setText(chestTypeStr);
            TextureAtlas.AtlasRegion chestRegion = Assets.instance.bigUI.findRegion(chestIconStr);
            if (chestRegion != null) {
                ZGame.instance.changeDrawable(icon, chestRegion);
            }
            if (chestAni != null) {
                chestAni.setAnimation(0, chestAniStr, true);
            }
        }

        /**
         * A no-op for chests whose template has no watch button.
         */
        public void setWatchButtonState(boolean watchReady, boolean cooling, int current, int max, long coolingTimeLeft) {
            if (watchButton != null) {
                watchButton.setState(watchReady, cooling, current, max, coolingTimeLeft);
            }
        }
    }

    /**
     * One card-bag tile. It mirrors ChestItem without the watch button or animation, and its
     * clicks go to the card-bag presenter callbacks.
     */
    private class CardBagItem {
        private final boolean alter;
        private final Group group;
        private final Image bg;
        private final Group chestIcon;
        private final Label title;
        private final Image icon;
        private final Group btnOpen;
        private final Actor btnBgOpen;
        private final Actor btnBgBuy;
        private final Actor btnLabelOpen;
        private final Actor btnDiamondIcon;
        private final Label btnLabelDiamondCount;
        private final CenterLayouter centerLayouter;
        private final LayeredGroup redDot;

        CardBagItem(int type, boolean isChestAlterLayout) {
            alter =isChestAlterLayout;
            group = (Group)cloner.cloneActor(isChestAlterLayout ? templateCardItemAlter : templateCardItem);
            bg = (Image)group.findActor("bg");
            chestIcon = (Group)group.findActor("cardbagIcon");
            Actor chestGroup = chestIcon.findActor("icon");
            title = (Label)group.findActor("title");
            icon = (Image)group.findActor("icon");
            btnOpen = (Group)group.findActor("btn_open");
            btnBgOpen = group.findActor("open_bg");
            btnBgBuy = group.findActor("buy_bg");
            btnLabelOpen = btnOpen.findActor("label_open");
            btnDiamondIcon = btnOpen.findActor("diamond_icon");
            btnLabelDiamondCount = (Label)btnOpen.findActor("label_diamond_count");
            centerLayouter = new CenterLayouter(btnDiamondIcon, btnLabelDiamondCount);
            redDot = (LayeredGroup)group.findActor("red_dot");
            RedDotHelper.setupRedDotAnimation(redDot);
            redDot.findActor("red_dot_bg").setUserObject(3);
            redDot.findActor("red_dot_text").setUserObject(5);
            redDot.refreshLayerIds();

            btnOpen.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onCardBagButtonClicked(type);
                }
            });
            chestIcon.setTouchable(Touchable.childrenOnly);
            chestGroup.setTouchable(Touchable.enabled);
            chestGroup.addListener(new SoundButtonListener(chestIcon) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onCardBagIconClicked(type);
                }
            });
        }

        public void setButtonState(boolean unlocked,int btnPrice) {
            btnBgOpen.setVisible(unlocked);
            btnBgBuy.setVisible(!unlocked);
            btnLabelDiamondCount.setVisible(!unlocked);
            btnDiamondIcon.setVisible(!unlocked);
            btnLabelOpen.setVisible(unlocked);
            centerLayouter.setLabelText(ZGame.instance.formatString(btnPrice));
        }

        /**
         * Types 1 and 2 share the background and title and differ only in the icon; type 0 and any
         * other value use the common set.
         */
        public void setCardType(int type) {
            String chestBgStr;
            String chestTypeStr;
            String chestIconStr;

            switch (type) {
                case 1:
                    chestBgStr = "new_shop_cardBag_bg_rare";
                    chestTypeStr = "SHIP";
                    chestIconStr = "new_shop_cardBag_icon_rare";
                    break;
                case 2:
                    chestBgStr = "new_shop_cardBag_bg_rare";
                    chestTypeStr = "SHIP";
                    chestIconStr = "new_shop_cardBag_icon_legend";
                    break;
                default:
                    chestBgStr = "new_shop_cardBag_bg_common";
                    chestTypeStr = "DRONE";
                    chestIconStr = "new_shop_cardBag_icon_common";
                    break;
            }
            TextureAtlas.AtlasRegion chestBgRegion = Assets.instance.ui.findRegion(chestBgStr);
            if (chestBgRegion != null) {
                ZGame.instance.changeDrawable(bg, chestBgRegion);
            }
            title.setText(chestTypeStr);
            TextureAtlas.AtlasRegion chestRegion = Assets.instance.bigUI.findRegion(chestIconStr);
            if (chestRegion != null) {
                ZGame.instance.changeDrawable(icon, chestRegion);
            }
        }

        public void setCardCount(int count) {
            redDot.setVisible(count > 0);
            RedDotHelper.setRedDotCount(redDot, count);
        }
    }

    /**
     * Watch-ad button that switches between a ready or loading state with a "current /max" count
     * and a disabled countdown state.
     */
    private static class WatchButton {
        private final Group group;
        private final Actor bg;
        private final Actor disabledBg;
        private final Group watchGroup;
        private final Group countDownGroup;
        private final Label adsCount;
        private final Label countDownLabel;
        private Image adReady;
        private Image adLoad;
        /**
         * Last values shown, kept so the labels are only rewritten when something changes. They
         * start at 0, so a first call with 0 and 0 leaves the template text in place.
         */
        private int current;
        private int max;
        private long countDown;
        private long targetTime;

        WatchButton(Group group) {
            this.group = group;
            group.setTouchable(Touchable.enabled);
            bg = group.findActor("bg");
            disabledBg = group.findActor("disabled_bg");
            watchGroup = (Group)group.findActor("watch_group");
            countDownGroup = (Group)group.findActor("count_down_group");

            adsCount = (Label)watchGroup.findActor("ads_count");
            countDownLabel = (Label)countDownGroup.findActor("count_down");

            adReady = (Image) watchGroup.findActor("ads_icon");
            adLoad = (Image) watchGroup.findActor("ad_load");

            // A count of -1 repeats forever, turning the loading icon one full turn every 2
            // seconds.
            adLoad.addAction(Actions.repeat(-1, Actions.rotateBy(360, 2)));
        }

        /**
         * While cooling, the button stops taking touches and shows the disabled background and
         * countdown. Otherwise it shows the watch group with its count. The loading and ready
         * icons switch on ads_ready whether or not it is cooling.
         */
        public void setState(boolean ads_ready, boolean cooling, int current, int max, long countDown) {
            group.setTouchable(cooling ? Touchable.disabled : Touchable.enabled);
            bg.setVisible(!cooling);
            disabledBg.setVisible(cooling);
            countDownGroup.setVisible(cooling);
            watchGroup.setVisible(!cooling);

            adLoad.setVisible(!ads_ready);
            adReady.setVisible(ads_ready);

            if (cooling) {
                if (this.countDown != countDown) {
                    this.countDown = countDown;
                    countDownLabel.setText(TimeStringUtils.getTimeString(countDown, false));
                }
            }else {
                // For current 2 and max 5 the label reads "2 /5".
                if (this.current != current || this.max != max) {
                    this.current = current;
                    this.max = max;
                    adsCount.setText("" + current + " /" + max);
                }
            }
        }

        public void addListener(EventListener listener) {
            group.addListener(listener);
        }
    }

}
