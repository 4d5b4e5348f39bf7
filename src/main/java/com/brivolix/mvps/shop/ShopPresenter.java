/*
 * Builds the shop sections from the loaded shop beans and keeps the ad chest's button, red dots
 * and VIP line in step with ShopAdManager. start must run first because it records the chest's id
 * in adItemId; until then refreshAdChest, which runs on every act and screen update, only hides
 * the top red dot. Diamond packs are paid from SettingData here. Dollar packs go through the
 * view's purchase flow and come back through handleRechargePendingAction. The chest's video is
 * tracked by adAsked from the click to the watched or skipped callback.
 */
package com.brivolix.mvps.shop;

import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.PendingAction;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.ShopLoader;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShopAdManager;
import com.brivolix.managers.VIPManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The market's shop: diamond packs bought with dollars (shop type 1), coin packs bought with
 * diamonds (type 2) and the coin chest opened by an ad (the ad entry of type 2).
 */
class ShopPresenter implements ShopContracts.Presenter {
    /**
     * Prop id of the diamond balance, used with subProp when paying.
     */
    private static final int DIAMOND = 2;
    /**
     * Values compared with ShopBean.getSpend_type: dollars, diamonds and an ad video.
     */
    private static final int SPEND_DOLLAR = 1;
    private static final int SPEND_DIAMOND = 2;
    private static final int SPEND_AD = 3;

    private final ShopContracts.View view;
    private final ShopLoader.ShopBeans shopBeans;
    private final SettingData settingData;
    private final ShopAdManager shopAdManager;
    private final RewardVideoManager rewardVideoManager;
    private final DDNAManager ddnaManager;
    /**
     * Id of the ad chest bean, set by createAdItem; -1 means start has found none.
     */
    private int adItemId = -1;
    /**
     * Set when this page starts the chest video and cleared when that video is paid or skipped, so
     * shop201 results asked for elsewhere are ignored.
     */
    private boolean adAsked;

    ShopPresenter(ShopContracts.View view, ShopLoader.ShopBeans shopBeans, SettingData settingData,
                  ShopAdManager shopAdManager, RewardVideoManager rewardVideoManager, DDNAManager ddnaManager) {
        this.view = view;
        this.shopBeans = shopBeans;
        this.settingData = settingData;
        this.shopAdManager = shopAdManager;
        this.rewardVideoManager = rewardVideoManager;
        this.ddnaManager = ddnaManager;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        ShopContracts.ShopItemsTypeData diamonds = new ShopContracts.ShopItemsTypeData();
        diamonds.type = 1;
        ShopContracts.ShopItemsTypeData coins = new ShopContracts.ShopItemsTypeData();
        coins.type = 2;
        ShopContracts.ShopItemsTypeData ads = new ShopContracts.ShopItemsTypeData();
        ads.type = 4;
        // Only beans of shop type 1 or 2 are considered. Ad beans of either type go to the chest
        // section, and a one-time pack is left out once SettingData records it as purchased.
        for (ShopBean bean : shopBeans.values()) {
            if (bean.getType() != 1 && bean.getType() != 2) continue;
            if (bean.getSpend_type() == SPEND_AD) {
                ads.itemList.add(createAdItem(bean));
            } else if (!bean.isOneTime() || !settingData.isShopItemPurchased(bean.getId())) {
                (bean.getType() == 1 ? diamonds : coins).itemList.add(createShopItem(bean));
            }
        }
        List<ShopContracts.ShopItemsTypeData> types = new ArrayList<>();
        types.add(diamonds);
        types.add(ads);
        types.add(coins);
        view.setShopItems(types);
        refreshAdChest();
    }

    private ShopContracts.ShopItemData createShopItem(ShopBean bean) {
        ShopContracts.ShopItemData data = new ShopContracts.ShopItemData();
        data.id = bean.getId();
        data.type = bean.getType();
        // Any spend type other than dollars becomes price type 2, though only non-ad beans reach
        // this method.
        data.priceType = bean.getSpend_type() == SPEND_DOLLAR ? 1 : 2;
        data.price = bean.getPrice();
        data.shopIcon = bean.getIcon_address();
        data.oneTimeOffer = bean.isOneTime();
        // Only the bean's first item is shown; the other items of a pack are granted but not
        // listed here.
        data.rewardProp = bean.getItem_id()[0];
        data.rewardCount = bean.getItem_num()[0];
        data.offerOriginalCount = bean.getItem_num()[0];
        return data;
    }

    private ShopContracts.DailyAdItemData createAdItem(ShopBean bean) {
        ShopContracts.DailyAdItemData data = new ShopContracts.DailyAdItemData();
        data.id = bean.getId();
        data.type = 4;
        data.displayType = 1;
        data.hintContent = "Watch a video to get free coins";
        data.iconName = bean.getIcon_address();
        data.itemIds = new int[]{ShopAdManager.PROP_ID};
        data.itemCounts = new int[]{shopAdManager.getRewardCount()};
        // With several ad beans, the last one iterated becomes the chest that refreshAdChest
        // updates.
        adItemId = bean.getId();
        return data;
    }

    @Override
    public void act(float delta) {
        refreshAdChest();
    }

    @Override
    public void onScreenUpdated() {
        refreshAdChest();
    }

    private void refreshAdChest() {
        if (adItemId < 0) {
            view.setTopRedDotState(false);
            return;
        }
        boolean canWatch = shopAdManager.canWatch();
        // Turns the remaining cooldown from milliseconds into whole seconds, clamped at zero:
        // 90500 ms becomes 90.
        long cd = Math.max(0, shopAdManager.getRemainingCD() / 1000);
        // The button shows loading when a video may be watched but none is ready, and shows locked
        // while the cooldown blocks watching.
        view.setAdChestButtonState(adItemId, canWatch && !rewardVideoManager.isVideoAdReady(), !canWatch, cd, false);
        view.setAdChestRedDotState(adItemId, canWatch);
        float vipMulti = VIPManager.getInstance().getBenefitStatus(VIPManager.BENEFIT_REWARD_VIDEO_MULTIPLIER);
        // The multiplier is a percentage: a benefit status of 150 is sent as 1.5. hasVip is true
        // for any value of 0 or more.
        view.setAdChestVipInfo(adItemId, vipMulti >= 0, VIPManager.getInstance().getVIPLevel(), vipMulti / 100);
        view.setTopRedDotState(canWatch);
    }

    /** Dollars go to the store; diamonds are spent here and the pack's items granted at once. */
    @Override
    public void onBuyButtonClicked(int id) {
        ShopBean bean = shopBeans.get(id);
        // id must be a key of shopBeans, because bean is used without a null check.
        if (bean.getSpend_type() == SPEND_DOLLAR) {
            view.startPurchaseFlow(id);
            return;
        }
        // Ad beans, and any other spend type, do nothing on the buy button.
        if (bean.getSpend_type() != SPEND_DIAMOND) {
            return;
        }
        int price = (int) bean.getPrice();
        // When subProp returns false the diamonds were not taken, and the dialog is opened with
        // the pack's price.
        if (!settingData.subProp(DIAMOND, price)) {
            view.showBuyDiamondDialog(price);
            return;
        }
        // The last argument tells the analytics call whether the pack's first item is prop 1.
        ddnaManager.onPurchaseShopItem(DIAMOND, price, id, bean.getItem_id()[0] == 1);
        int[] itemIds = bean.getItem_id();
        int[] counts = bean.getItem_num();
        // Grants every item of the pack, pairing ids and counts by index, though the dialog below
        // shows only the first.
        for (int i = 0; i < itemIds.length; i++) {
            settingData.addProp(itemIds[i], counts[i]);
        }
        // Recorded after every diamond purchase; start reads it only for one-time packs, which it
        // then leaves out on the next build.
        settingData.setShopItemPurchased(id);
        view.showRewardDialog(itemIds[0], counts[0]);
        view.updateScreen();
    }

    @Override
    public void onAdChestClicked(int id) {
        // The id argument is not read; the chest used is the one in adItemId.
        if (shopAdManager.canWatch() && rewardVideoManager.isVideoAdReady()) {
            adAsked = true;
            view.showVideoAd(PendingAction.shop201);
        }
    }

    /** Pays only for the video this page asked for; the shop dialog and the daily ads ask for shop201 too. */
    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        if (pendingAction != PendingAction.shop201 || !adAsked) {
            return;
        }
        adAsked = false;
        // The count returned by ShopAdManager.onAdWatched is the one shown in the dialog.
        int reward = shopAdManager.onAdWatched();
        view.showRewardDialog(ShopAdManager.PROP_ID, reward);
        view.updateScreen();
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        // Cleared whatever the action, after which the chest state is redrawn.
        adAsked = false;
        refreshAdChest();
    }

    /** A dollar pack of this shop was paid: its items (granted by the game) are shown. */
    @Override
    public void handleRechargePendingAction(int productId, IntIntMap grantedItems) {
        ShopBean bean = shopBeans.get(productId);
        if (bean == null || bean.getSpend_type() != SPEND_DOLLAR) {
            return;
        }
        // Marks the recharge as handled before the dialog opens. The dialog shows the bean's
        // configured items, not grantedItems, and the screen is updated from its callback.
        view.setRechargePendingActionHandled();
        view.showRewardDialog(bean.getItem_id(), bean.getItem_num(), view::updateScreen);
    }
}
