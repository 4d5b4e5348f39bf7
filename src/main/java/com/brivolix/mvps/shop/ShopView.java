/*
 * Builds a scrollable shop screen from one parsed scene file and wires user clicks to a presenter
 * and platform actions (purchases, video ads, dialogs) to an adapter. setShopItems clears
 * everything, creates a card per purchasable entry or a full-width chest row per daily-ad entry,
 * and hands each to ItemLayouter. ItemLayouter stacks rows downward at negative y, then shifts
 * every child up once in finish. Ad chests stay in a map by id so later presenter callbacks can
 * change their button, red dot and VIP display. setPresenter must be called before start, act or
 * any click reaches the presenter.
 */
package com.brivolix.mvps.shop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.uiManager.VIPPointUIManager;
import com.brivolix.utils.CenterLayouter;
import com.brivolix.utils.IntObjPair;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.List;
import java.util.Locale;

public class ShopView implements ShopContracts.View {
    /**
     * Cards per row; ItemLayouter centers a row of this many template-width cards and starts a new
     * row once this many are pending.
     */
    private static final int SHOP_ITEM_PER_LINE = 3;
    /**
     * Gap above the first row and below the last, applied in ItemLayouter.finish.
     */
    private static final float TOP_PADDING = 14;
    private static final float BOTTOM_PADDING = 12;
    /**
     * Key of the ad chest whose animation resetAnim replays every five seconds; it is a
     * DailyAdItemData id, not a position.
     */
    private final int SHOP_FOCUS_AD = 0;
    private final Adapter adapter;
    private final Group group;
    private final Scene2DCloner scene2dCloner;
    /**
     * Chest rows keyed by DailyAdItemData.id; the presenter's setAdChest* calls look chests up
     * here.
     */
    private final IntMap<AdChestItem> adChestItems;
    /**
     * Ad chest ids in the order they were added, so navExtra can find the last chest laid out.
     */
    private final Array<Integer> adIds;
    private final LayeredGroup content;
    private final ScrollPane scrollPane;
    private final ItemLayouter itemLayouter;
    /**
     * One pair per shop type, in input order, holding only that type's ShopItem cards; ad chests
     * are not listed here, so focusToType never targets them.
     */
    private final Array<IntObjPair<Array<Item>>> items;
    private ShopContracts.Presenter presenter;
    private Group shopItemTemplate;
    private Actor chestItemTemplate;
    private float shorterItemHeight;

    private float elapsedTime = 0;

    /**
     * generateTemplates must run before the ItemLayouter is built, because the layouter reads the
     * card template's width. The content width is set first, because the layouter derives its
     * centering offset from it.
     */
    ShopView(Group group, Adapter adapter) {
        this.adapter = adapter;
        this.group = group;
        scene2dCloner = new Scene2DCloner(true);
        adChestItems = new IntMap<>();
        adIds = new Array<>();
        generateTemplates();

        content = new LayeredGroup();
        content.setWidth(group.getWidth());
        scrollPane = new ScrollPane(content);
        scrollPane.setSize(group.getWidth(), group.getHeight());
        // The viewport height is passed as the minimum content height, so a short list still fills
        // the scroll pane from the top.
        itemLayouter = new ItemLayouter(content, shopItemTemplate, SHOP_ITEM_PER_LINE, group.getHeight());
        group.addActor(scrollPane);
        items = new Array<>();
    }

    private void generateTemplates() {
        // The scene is parsed once; every card and chest row is a clone of the templates taken
        // from it.
        Group template = adapter.parseScene("cocos/group/newShopGroup.json");
        Actor actor = template.findActor("shorter_item_size_placeholder");
        // Only the placeholder's height is used; setupBackgroundAndSize applies it as the shorter
        // card height.
        shorterItemHeight = actor.getHeight();
        shopItemTemplate = (Group) template.findActor("shop_item");
        chestItemTemplate = template.findActor("ad_chest_item");
    }

    @Override
    public void setShopItems(List<ShopContracts.ShopItemsTypeData> shopItems) {
        // Rebuilds from scratch: removes every laid-out actor and forgets all cards and chest ids
        // before adding the new list.
        clearItems();
        for (ShopContracts.ShopItemsTypeData shopItemsTypeData : shopItems) {
            Array<Item> itemList = addType(shopItemsTypeData);
            items.add(new IntObjPair<>(shopItemsTypeData.type, itemList));
        }
        // finish flushes a partly filled last row and shifts everything into positive y. validate
        // then lets the scroll pane pick up the new content height.
        itemLayouter.finish();
        scrollPane.validate();
    }

    private void clearItems() {
        itemLayouter.clear();
        items.clear();
        adChestItems.clear();
        adIds.clear();
    }

    /**
     * Type codes 1 and 2 become cards and type 4 becomes a full-width ad chest row; type 3 and
     * unknown codes add nothing. Each cast assumes the data subclass matches its code. The
     * returned array holds only the cards.
     */
    private Array<Item> addType(ShopContracts.ShopItemsTypeData shopItemsTypeData) {
        Array<Item> items = new Array<>(shopItemsTypeData.itemList.size());
        List<ShopContracts.ItemData> itemList = shopItemsTypeData.itemList;
        for (int i = 0; i < itemList.size(); i++) {
            ShopContracts.ItemData itemData = itemList.get(i);
            switch (itemData.type) {
                case 1:
                case 2:
                    ShopItem shopItem = new ShopItem((ShopContracts.ShopItemData) itemData);
                    itemLayouter.addShopItem(shopItem);
                    items.add(shopItem);
                    break;
                case 4:
                    ShopContracts.DailyAdItemData dailyAdItemData = (ShopContracts.DailyAdItemData) itemData;
                    AdChestItem adChestItem = new AdChestItem(dailyAdItemData);
                    // A repeated id replaces the earlier chest in the map but is still appended to
                    // adIds, and both rows stay in the layout.
                    adChestItems.put(dailyAdItemData.id, adChestItem);
                    adIds.add(dailyAdItemData.id);
                    // A full-line item closes the pending card row first, so the chest always
                    // starts on its own line.
                    itemLayouter.addFullLineItem(adChestItem.getGroup());
                    break;
                case 3:
                default:
                    break;
            }
        }
        return items;
    }

    @Override
    public void startPurchaseFlow(int id) {
        adapter.startPurchaseFlow(id);
    }

    @Override
    public void showVideoAd(PendingAction pendingAction) {
        adapter.showVideoAd(pendingAction);
    }

    @Override
    public void showRewardDialog(int itemId, int itemCount) {
        adapter.showRewardDialog(itemId, itemCount);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showBuyDiamondDialog(int itemCount) {
        adapter.showBuyDiamondDialog(itemCount);
    }


    @Override
    public void setAdChestButtonState(int id, boolean loading, boolean lockedToCount, long countDown, boolean free) {
        // The id must belong to a chest from the latest setShopItems, since an unknown id gets
        // null from the map. loading arrives as setButtonState's enabled and lockedToCount as its
        // disabled.
        adChestItems.get(id).setButtonState(loading, lockedToCount, countDown, free);
    }

    @Override
    public void setAdChestRedDotState(int id, boolean shown) {
        adChestItems.get(id).setRedDotState(shown);
    }

    @Override
    public void setAdChestVipInfo(int id, boolean hasVip, int vipLevel, float modification) {
        adChestItems.get(id).setVipBonusGroupInfo(hasVip, vipLevel, modification);
    }

    @Override
    public void showRewardDialog(int[] previousInt, int[] currentIntArray, Runnable onDismiss) {
        adapter.showRewardDialog(previousInt, currentIntArray, onDismiss);
    }

    @Override
    public void setRechargePendingActionHandled() {
        adapter.setRechargePendingActionHandled();
    }

    @Override
    public void setPresenter(ShopContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTopRedDotState(boolean visible) {
        adapter.setMoneyRedDot(visible);
    }

    @Override
    public void showPopupDialogs(IntArray popupDialogs) {
        adapter.showPopupDialogs(popupDialogs);
    }

    public void start() {
        presenter.start();
    }

    /**
     * Called every frame: the presenter advances first, then the chest animation timer.
     */
    public void act(float delta) {
        presenter.act(delta);
        resetAnim(delta);
    }


    /**
     * Adds frame time until it reaches five seconds, then resets to zero, dropping any overshoot:
     * 4.98 plus 0.03 gives 0, not 0.01. It then replays "animation2" once on chest id 0 if that
     * chest exists.
     */
    private void resetAnim(float delta) {
        elapsedTime += delta;
        if (elapsedTime >= 5) {
            elapsedTime = 0f;
            if (adChestItems.get(SHOP_FOCUS_AD) != null) {
                adChestItems.get(SHOP_FOCUS_AD).enabledAnim.setAnimation(0, "animation2", false);
            }
        }
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public void handleVideoPendingAction(PendingAction pendingAction) {
        presenter.handleVideoPendingAction(pendingAction);
    }

    public void handleVideoSkippedAction(PendingAction pendingAction) {
        presenter.handleVideoSkippedAction(pendingAction);
    }

    public void handleRechargePendingAction(int score, IntIntMap prop) {
        presenter.handleRechargePendingAction(score, prop);
    }

    /**
     * Scroll value 0 is the top of the content. updateVisualScroll skips the pane's smoothing, so
     * the jump shows at once.
     */
    public void scrollToDiamondType() {
        scrollPane.setScrollY(0);
        scrollPane.updateVisualScroll();
    }

    /**
     * Uses the first type pair whose code equals j. If that type has no cards, for example one
     * holding only ad chests, nothing moves.
     */
    public void focusToType(int j) {
        IntObjPair<Array<Item>> t = null;
        for (IntObjPair<Array<Item>> objectArrayIntObjPair : items) {
            if (objectArrayIntObjPair.num == j) {
                t = objectArrayIntObjPair;
                break;
            }
        }
        if (t != null && t.str.size != 0) {
            Item item = t.str.first();
            // Align.top gives the card's top edge; content height minus that edge is its distance
            // from the content top. With content 2000 and a card top at 1500, the scroll becomes
            // 500.
            float y = item.getGroup().getY(2);
            scrollPane.setScrollY(content.getHeight() - y);
            scrollPane.updateVisualScroll();
        }
    }

    /**
     * Only extra 0 is handled: it scrolls to the last ad chest added, if any.
     */
    public void navExtra(int extra) {
        if (extra == 0) {
            AdChestItem adChestItem = adIds.size > 0 ? adChestItems.get(adIds.get(adIds.size - 1)) : null;
            if (adChestItem != null) {
                // Validating first makes getMaxY reflect the current content and viewport sizes.
                scrollPane.validate();
                // Puts the chest's bottom edge (Align.bottom) on the viewport's bottom edge. With
                // content 2000, viewport 800 (maxY 1200) and a chest bottom at 300, the scroll is
                // 900, and the visible span runs from 1100 down to 300.
                scrollPane.setScrollY(scrollPane.getMaxY() - adChestItem.group.getY(4));
                scrollPane.updateVisualScroll();
            }
        }
    }

    /**
     * Operations the hosting screen supplies: scene parsing and the platform or dialog actions
     * this view only forwards.
     */
    public interface Adapter {
        Group parseScene(String filePath);

        void startPurchaseFlow(int usdPrice);

        void showRewardDialog(int[] itemDatas, int[] itemData, Runnable onDismiss);

        void setRechargePendingActionHandled();

        void showVideoAd(PendingAction pendingAction);

        void showRewardDialog(int id, int count);

        void updateScreen();

        void showBuyDiamondDialog(int count);

        void setMoneyRedDot(boolean visible);

        void showPopupDialogs(IntArray popupDialogs);
    }


    /**
     * One purchasable card built from a clone of the card template and filled from a single
     * ShopItemData. The same itemData id is always sent on click.
     */
    class ShopItem implements Item {

        private final ShopContracts.ShopItemData itemData;
        private final Group group;
        private final Image bg;
        private final Image specialFlag;
        private final Group bonusGroup;
        private final Group vipGroup;
        private final Image bonusGroupPriceIcon;
        private final Label bonusGroupPriceLabel;
        private final CenterLayouter bonusGroupCenterLayouter;

        private final Image shopIcon;
        private final Image propIcon;
        private final Label countLabel;
        private final Image propIconShorter;
        private final Label countLabelShorter;
        private final CenterLayouter propCenterLayouter;
        private final CenterLayouter propCenterSmallerLayouter;
        private final ShopView.BuyButton btnBuy;
        private final Drawable mostPopularDrawable;
        private final Drawable bestValueDrawable;
        private BaseAnimation iconAni;
        private boolean shorter;
        private final VIPPointUIManager vipPointUIManager;

        ShopItem(ShopContracts.ShopItemData itemData) {
            this.itemData = itemData;
            // Each card gets its own deep clone, so per-card text, visibility and size changes
            // don't touch the template or other cards.
            group = (Group) scene2dCloner.cloneActor(shopItemTemplate);
            bg = (Image) group.findActor("bg");
            specialFlag = (Image) group.findActor("special_flag");
            bonusGroup = (Group) group.findActor("bonus_group");

            vipGroup = (Group) group.findActor("vip");

            bonusGroupPriceIcon = (Image) bonusGroup.findActor("prop_icon");
            bonusGroupPriceLabel = (Label) bonusGroup.findActor("label_count");
            bonusGroupCenterLayouter = new CenterLayouter(bonusGroupPriceIcon, bonusGroupPriceLabel);

            shopIcon = (Image) group.findActor("shop_icon");
            propIcon = (Image) group.findActor("icon_original_price");
            countLabel = (Label) group.findActor("label_original_price");

            propIconShorter = (Image) group.findActor("prop_icon_smaller");
            countLabelShorter = (Label) group.findActor("label_count_smaller");

            propCenterLayouter = new CenterLayouter(propIcon, countLabel);
            propCenterSmallerLayouter = new CenterLayouter(propIconShorter, countLabelShorter);
            btnBuy = new ShopView.BuyButton((Group) group.findActor("btn_buy"));
            mostPopularDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_shop_group_most_popular"));
            bestValueDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_shop_group_best_value"));

            // The button is made touchable explicitly before the listener is attached, so clicks
            // reach it whatever the template's setting.
            btnBuy.group.setTouchable(Touchable.enabled);
            btnBuy.group.addListener(new SoundButtonListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    presenter.onBuyButtonClicked(ShopItem.this.itemData.id);
                }
            });

            // The vip actors get user-object values 3, 3 and 4, and the parent is refreshed right
            // after so it reads them. This needs vipGroup's parent to be a LayeredGroup.
            vipGroup.findActor("vip_bg").setUserObject(3);
            vipGroup.findActor("vip_icon").setUserObject(3);
            vipGroup.findActor("vip_point").setUserObject(4);
            ((LayeredGroup) vipGroup.getParent()).refreshLayerIds();

            vipPointUIManager = new VIPPointUIManager(vipGroup);

            // The animation must exist before setItem, because setupShopIcon drives iconAni.
            createAnimation();
            setItem(this.itemData);
        }

        private void createAnimation() {
            // On poor configurations iconAni stays null, and setupShopIcon checks for that.
            if (Configuration.poor) return;
            Group shopIconGroup = (Group) group.findActor("shop_icon_group");
            iconAni = new BaseAnimation(Assets.instance.assetManager.get("animations/shop_icons.json", SkeletonData.class));
            shopIconGroup.addActor(iconAni);
            iconAni.setUserObject(9);
            iconAni.setScale(shopIcon.getScaleX(), shopIcon.getScaleY());
            iconAni.setY(20);

            // A repeat count of -1 loops forever: 1.33 s shrinking to 96.3% and 1.33 s back to
            // full size.
            shopIconGroup.addAction(Actions.repeat(-1, Actions.sequence(
                    Actions.scaleTo(0.963f, 0.963f, 1.33f, Interpolation.smooth),
                    Actions.scaleTo(1f, 1f, 1.33f, Interpolation.smooth)
            )));
        }

        /**
         * setupBackgroundAndSize runs first because it sets shorter and the card height, which
         * setupPropInfo depends on.
         */
        public void setItem(ShopContracts.ShopItemData itemData) {
            setupBackgroundAndSize(itemData);
            setupOffer(itemData);
            setupShopIcon(itemData);
            setupPropInfo(itemData);
            setupSpecialFlag(itemData);
            setupButton(itemData);
        }

        private void setupButton(ShopContracts.ShopItemData itemData) {
            btnBuy.setState(itemData.priceType, itemData.price);
            vipPointUIManager.setGroupInfo(itemData.price);
        }

        private void setupSpecialFlag(ShopContracts.ShopItemData itemData) {
            // One-time offers never show a flag. Otherwise code 1 shows best value, code 2 shows
            // most popular, and other codes hide the flag. This method never sets the flag
            // visible.
            if (itemData.oneTimeOffer) {
                specialFlag.setVisible(false);
                return;
            }
            switch (itemData.specialFlag) {
                case 1:
                    specialFlag.setDrawable(bestValueDrawable);
                    specialFlag.setSize(bestValueDrawable.getMinWidth(), bestValueDrawable.getMinHeight());
                    break;
                case 2:
                    specialFlag.setDrawable(mostPopularDrawable);
                    specialFlag.setSize(mostPopularDrawable.getMinWidth(), mostPopularDrawable.getMinHeight());
                    break;
                default:
                    specialFlag.setVisible(false);
                    break;
            }
        }

        /**
         * Short cards show the full rewardCount in compact form. Tall cards show
         * offerOriginalCount in plain digits, and setupOffer shows the extra amount separately.
         */
        private void setupPropInfo(ShopContracts.ShopItemData offerData) {
            Image propIcon = shorter ? propIconShorter : this.propIcon;
            CenterLayouter centerLayouter = shorter ? propCenterSmallerLayouter : propCenterLayouter;
            ItemRegionUtils.setItemImage(propIcon, offerData.rewardProp, false);
            if (shorter) {
                centerLayouter.setLabelText(NumberFormatUtils.formatKMBNumberAboutLessThanSixLen(offerData.rewardCount).toString());
            } else {
                centerLayouter.setLabelText(offerData.offerOriginalCount + "");
            }
        }

        /**
         * A missing atlas region keeps the template icon. The skeleton animation plays, looping,
         * only if it has an animation with the same name.
         */
        private void setupShopIcon(ShopContracts.ShopItemData itemData) {
            TextureAtlas.AtlasRegion shopIconRegion = Assets.instance.ui.findRegion(itemData.shopIcon);
            if (shopIconRegion != null) {
                ZGame.instance.changeDrawable(shopIcon, shopIconRegion);
                shopIcon.setOrigin(Align.center);
            }
            if (iconAni != null && iconAni.checkAnimation(itemData.shopIcon)) {
                iconAni.setAnimation(0, itemData.shopIcon, true);
            }
        }

        private void setupOffer(ShopContracts.ShopItemData offerData) {
            // Only price type 1 shows the bonus and VIP groups; other price types hide both and
            // stop here.
            if (offerData.priceType != 1) {
                bonusGroup.setVisible(false);
                vipGroup.setVisible(false);
                return;
            }

            // rewardProp must have an entry in itemBeans, or this lookup fails before any bonus
            // text is set.
            String iconName = Assets.instance.itemBeans.get(offerData.rewardProp).getIcon_address(false);
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconName);
            if (region != null) {
                ZGame.instance.changeDrawable(bonusGroupPriceIcon, region);
            }

            // The bonus is the reward beyond the base count, e.g. 1200 − 1000 = "+200". At zero or
            // below, the bonus group is hidden.
            int bonusPrice = offerData.rewardCount - offerData.offerOriginalCount;
            String bonusStr = bonusPrice + "";
            if (bonusPrice > 0) {
                bonusGroupPriceLabel.setText("+" + bonusStr);
                Image bonusFlag = (Image) group.findActor("bonus_flag");
                // The flag grows or shrinks by 13.5 per digit relative to four digits: "200" takes
                // off 13.5 and "12000" adds 13.5.
                bonusFlag.setWidth(bonusFlag.getWidth() + (bonusStr.length() - 4) * 13.5f);
            } else {
                bonusGroup.setVisible(false);
            }
        }

        private void setupBackgroundAndSize(ShopContracts.ShopItemData itemData) {
            String regionName;
            // Type 1 gets the full template height and the special diamond background. Every other
            // type gets the shorter height, the coin background and the smaller icon and label.
            if (itemData.type == 1) {
                shorter = false;
                group.setHeight(shopItemTemplate.getHeight());
                countLabelShorter.setVisible(false);
                propIconShorter.setVisible(false);
                regionName = "new_shop_group_diamond_bg_special";
            } else {
                shorter = true;
                countLabel.setVisible(false);
                propIcon.setVisible(false);
                group.setHeight(shorterItemHeight);
                regionName = "new_shop_group_coin_bg";
            }
            TextureAtlas.AtlasRegion bgRegion = Assets.instance.ui.findRegion(regionName);
            // If the region is missing, the template's background drawable and size stay as they
            // are.
            if (bgRegion == null) return;
            bg.setDrawable(new TextureRegionDrawable(bgRegion));
            bg.setSize(bgRegion.getRegionWidth(), bgRegion.getRegionHeight());
        }

        @Override
        public Group getGroup() {
            return group;
        }

    }

    /**
     * A full-width daily-ad chest row. The presenter updates its button, red dot and VIP label
     * through ShopView by the chest's id.
     */
    private class AdChestItem implements Item {

        private final Group group;
        private final Label labelReward;

        private final Label labelHint;
        private final Image icon;
        private final float iconInitY;
        private final Image adLoad;
        private final Image adReady;
        private final Group btnGroup;
        private final Actor btnNormalBg;
        private final Actor btnDisabledBg;
        private final Label btnLabel;
        private final ShopContracts.DailyAdItemData itemData;
        private final LayeredGroup redDot;

        private final Image singleIcon;
        private final Group btnDisabled;
        private final Group btnEnabled;
        private final Group btnFree;
        private final Group countDownGroup;
        private final Label[] itemCounts;
        private final Image[] itemIcons;
        private final Group vipBonusGroup;
        private boolean coolingDown = false;
        private long countDown = -1;
        private final BaseAnimation enabledAnim;

        AdChestItem(ShopContracts.DailyAdItemData itemData) {
            this.itemData = itemData;
            group = (Group) scene2dCloner.cloneActor(chestItemTemplate);
            btnDisabled = (Group) group.findActor("btn_disabled");
            btnEnabled = (Group) group.findActor("btn_enabled");
            btnFree = (Group) group.findActor("btn_free");
            countDownGroup = (Group) group.findActor("count_down");
            vipBonusGroup = (Group) group.findActor("vip_group");
            // Exactly two reward slots exist; setAdChestBaseInfo fills at most two ids.
            itemCounts = new Label[] {group.findActor("item1_count"), group.findActor("item2_count")};
            itemIcons = new Image[] {group.findActor("item1_icon"), group.findActor("item2_icon")};
            labelReward = (Label) group.findActor("label_reward");
            labelHint = (Label) group.findActor("label_hint");
            icon = (Image) group.findActor("icon");
            iconInitY = icon.getY();
            adLoad = (Image) group.findActor("ad_load");
            adReady = (Image) group.findActor("ad_ready");
            singleIcon = (Image) group.findActor("item_icon");
            Group redDotGroup = (Group) group.findActor("video_red_dot");
            // The red dot's first child must be a LayeredGroup. Its children all get user-object
            // value 9 and are refreshed so they read it.
            redDot = (LayeredGroup) redDotGroup.getChildren().first();
            RedDotHelper.setupSmallRedDotAnimation(redDot);
            for (Actor actor : redDot.getChildren()) {
                actor.setUserObject(9);
            }
            redDot.refreshLayerIds();
            btnGroup = (Group) group.findActor("btn_watch");
            btnNormalBg = btnGroup.findActor("bg");
            btnDisabledBg = btnGroup.findActor("disabled_bg");
            btnLabel = (Label) btnGroup.findActor("label");
            // The loading spinner turns a full circle every two seconds, forever.
            adLoad.addAction(Actions.repeat(-1, Actions.rotateBy(360, 2)));
            btnGroup.addListener(new SoundButtonListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    presenter.onAdChestClicked(itemData.id);
                }
            });

            // The skeleton is attached onto the bg actor, and its own action replays "animation2"
            // once every four seconds. A time scale of 0.4 plays it at 40% speed.
            enabledAnim = ZGame.instance.addToAnimation(group.findActor("bg"), new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/skeleton.json")), "animation2", 1);
            enabledAnim
                    .addAction(Actions.repeat(-1, Actions.sequence(Actions.run(() -> enabledAnim.setAnimation(0, "animation2", false)),
                            Actions.delay(4f))));
            enabledAnim.setTimeScale(0.4f);
            enabledAnim.setUserObject(13);
            ((LayeredGroup) enabledAnim.getParent()).refreshLayerIds();

            setAdChestBaseInfo(itemData);
        }

        public void setRedDotState(boolean visible) {
            redDot.setVisible(visible);
        }

        /**
         * disabled locks the button and swaps the reward display for the countdown. When not
         * disabled, enabled picks the ready icon over the spinner, and free picks the free button
         * over the normal one. The label is hidden only when disabled is true and enabled is
         * false.
         */
        public void setButtonState(boolean enabled, boolean disabled, long countDown, boolean free) {
            btnGroup.setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
            adLoad.setVisible(!enabled && !disabled);
            adReady.setVisible(enabled && !disabled);
            btnLabel.setVisible(enabled || !disabled);
            btnEnabled.setVisible(!disabled && !free);
            btnFree.setVisible(free && !disabled);
            btnDisabled.setVisible(disabled);
            btnNormalBg.setVisible(!disabled);
            btnDisabledBg.setVisible(disabled);
            group.findActor("reward_group").setVisible(!disabled);
            countDownGroup.setVisible(disabled);
            enabledAnim.setVisible(!disabled);

            // Text is rebuilt only when the disabled flag or the countdown changes. The starting
            // values, false and -1, mean a first call that is not disabled with a countdown of -1
            // writes nothing.
            if (disabled != coolingDown || countDown != this.countDown) {
                this.coolingDown = disabled;
                this.countDown = countDown;
                if (disabled) {
                    if (countDown < 3600) {
                        Label label = (Label) countDownGroup.findActor("label_count_down");
                        // Under an hour the countdown shows as minutes and seconds, e.g. 125
                        // becomes "02:05". From 3600 up, TimeStringUtils formats it.
                        label.setText(String.format(Locale.US, "%02d:%02d", countDown / 60, countDown % 60));
                    }
                    else {
                        Label label = (Label) countDownGroup.findActor("label_count_down");
                        label.setText(TimeStringUtils.getTimeString(countDown, false));
                    }
                }
            }
        }

        @Override
        public Group getGroup() {
            return group;
        }

        /**
         * displayType 1 shows one reward, the first id with its count after "×". Any other value
         * takes the two-slot branch, but those slots are visible only for displayType 2. Slots
         * beyond the number of ids keep their template content.
         */
        private void setAdChestBaseInfo(ShopContracts.DailyAdItemData itemData) {
            labelHint.setText(itemData.hintContent);
            ZGame.instance.changeDrawable(icon, Assets.instance.ui.findRegion(itemData.iconName));
            for (Image image : itemIcons) {
                image.setVisible(itemData.displayType == 2);
            }
            for (Label label : itemCounts) {
                label.setVisible(itemData.displayType == 2);
            }
            labelReward.setVisible(itemData.displayType == 1);
            if (itemData.displayType == 1) {
                labelReward.setText("×" + ZGame.instance.formatString(itemData.itemCounts[0]));
                ItemRegionUtils.setItemImage(singleIcon, itemData.itemIds[0], false);
            } else {
                for (int i = 0; i < itemIcons.length; i++) {
                    if (i < itemData.itemIds.length) {
                        int id = itemData.itemIds[i];
                        int count = itemData.itemCounts[i];
                        ItemRegionUtils.setItemImage(itemIcons[i], id, false);
                        // itemCounts must be at least as long as itemIds for each slot filled
                        // here.
                        itemCounts[i].setText("Up to " + count);
                    }
                }
            }
        }

        /**
         * The modification fraction becomes a rounded percentage: 0.15 shows "15%" and 0.155 shows
         * "16%". Labels are left unchanged when hasVip is false.
         */
        public void setVipBonusGroupInfo(boolean hasVip, int vipLevel, float modification) {
            Label vipLevelLabel = (Label) vipBonusGroup.findActor("vip_level");
            Label modificationLabel = (Label) vipBonusGroup.findActor("modification");
            vipBonusGroup.setVisible(hasVip);
            if (hasVip) {
                vipLevelLabel.setText("VIP" + vipLevel);
                modificationLabel.setText(Math.round(modification * 100) + "%");
            }
        }
    }

    interface Item {
        Group getGroup();
    }

    /**
     * Places cards and full-width rows top-down from y 0 using negative coordinates, tracking the
     * stacked height in takenHeight. Cards wait in floatLine until their row closes.
     */
    static class ItemLayouter {

        private final Group shopItemTemplate;
        private final Group content;
        private final int shopItemPerLine;
        private final float initX;
        private final float minHeight;
        private float takenHeight = 0;
        private int currentHorizontalIndex = 0;

        private float shopItemWidth;

        Array<ShopView.ShopItem> floatLine = new Array<>();

        ItemLayouter(Group content, Group shopItemTemplate, int shopItemPerLine, float minHeight) {
            this.minHeight = minHeight;
            this.shopItemTemplate = shopItemTemplate;
            this.shopItemPerLine = shopItemPerLine;
            this.content = content;
            // Centers a full row. With content 720 and a 220-wide template, three cards take 660,
            // so initX is 30.
            initX = (content.getWidth() - shopItemTemplate.getWidth() * shopItemPerLine) / 2;
            shopItemWidth = shopItemTemplate.getWidth();
        }

        /**
         * Removes every child of content, including ad chest rows, not only cards.
         */
        public void clear() {
            floatLine.clear();
            content.clearChildren();
            takenHeight = 0;
        }

        public void addShopItem(ShopView.ShopItem item) {
            Group itemGroup = item.getGroup();
            content.addActor(itemGroup);
            // x comes from the card's slot in the pending row; y is set only when newLine closes
            // the row.
            itemGroup.setX(initX + shopItemWidth * floatLine.size);
            floatLine.add(item);
            if (floatLine.size >= shopItemPerLine) {
                newLine();
            }
        }

        private void newLine() {
            if (floatLine.size <= 0) {
                return;
            }
            // The row is as tall as its tallest card, and every card's bottom sits on the row's
            // bottom. In a row of 300 and 250 high cards, the shorter one's top is 50 lower.
            float h = 0;
            for (ShopView.ShopItem shopItem : floatLine) {
                h = Math.max(shopItem.getGroup().getHeight(), h);
            }
            takenHeight += h;

            for (ShopView.ShopItem shopItem : floatLine) {
                shopItem.getGroup().setY(-takenHeight);
            }
            floatLine.clear();
        }

        /**
         * Flushing the pending row first stops a partial card row from overlapping the full-width
         * item. The item spans from x 0.
         */
        private void addFullLineItem(Actor actor) {
            newLine();
            content.addActor(actor);
            actor.setX(0);
            takenHeight += actor.getHeight();
            actor.setY(-takenHeight);
        }

        /**
         * Closes the last row, then shifts every child up by one amount. If the stack plus 26 of
         * padding beats minHeight, the lowest bottom lands at 12 and the top gap is 14: taken 1000
         * gives height 1026 and shift 1012. Otherwise content is minHeight and items are pinned 14
         * below the top: minHeight 800 gives shift 786.
         */
        private void finish() {
            newLine();
            float y;
            float contentHeight = takenHeight + TOP_PADDING + BOTTOM_PADDING;
            if (contentHeight > minHeight) {
                content.setHeight(contentHeight);
                y = takenHeight + BOTTOM_PADDING;
            } else {
                content.setHeight(minHeight);
                y = minHeight - TOP_PADDING;
            }
            for (Actor actor : content.getChildren()) {
                actor.setY(actor.getY() + y);
            }
        }
    }

    /**
     * Switches one buy button between a dollar price and a diamond price with a centered icon.
     */
    static class BuyButton {

        private final Group group;
        private final Actor normalBg;
        private final Actor diamondBg;
        private final Label priceLabel;
        private final Actor diamondPriceIcon;
        private final Label diamondPriceLabel;
        private final CenterLayouter centerLayouter;

        BuyButton(Group btnBuy) {
            group = btnBuy;
            normalBg = group.findActor("bg");
            diamondBg = group.findActor("purple_bg");
            priceLabel = (Label) group.findActor("label_price");
            diamondPriceIcon = group.findActor("price_icon");
            diamondPriceLabel = (Label) group.findActor("label_diamond_price");
            centerLayouter = new CenterLayouter(diamondPriceIcon, diamondPriceLabel);
        }

        /**
         * Price type 1 shows "$" and the formatted price on the normal background. Any other type
         * shows the purple background with the price cast to int, so 9.99 displays as 9.
         */
        public void setState(int priceType, float price) {
            normalBg.setVisible(priceType == 1);
            diamondBg.setVisible(priceType != 1);
            if (priceType == 1) {
                priceLabel.setVisible(true);
                diamondPriceIcon.setVisible(false);
                diamondPriceLabel.setVisible(false);

                priceLabel.setText("$" + ZGame.instance.formatString(price));
            } else {
                priceLabel.setVisible(false);
                diamondPriceIcon.setVisible(true);
                diamondPriceLabel.setVisible(true);
                centerLayouter.setLabelText(ZGame.instance.formatString((int) price));
            }
        }
    }
}
