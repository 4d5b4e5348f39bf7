/*
 * Turns clicks on the chest page into manager calls and pushes the resulting state back to the
 * view. The view works with indexes 0 to 2, mapped per section through the constants below. start
 * lists the packs once, refresh pushes chest counts, prices and watch button states, and each
 * successful open, purchase or video reward refreshes and calls updateScreen. A video watch takes
 * two steps: onChestWatchClicked stores pendingWatchType and asks the view for an ad, then
 * onAdWatched or onAdSkipped consumes or clears it. Paid packs come back through
 * handleRechargePendingAction.
 */
package com.brivolix.mvps.newchest;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.PendingAction;
import com.brivolix.assets.SettingData;
import com.brivolix.config.packs.PackItem;
import com.brivolix.loader.ShopLoader;
import com.brivolix.loader.beans.DailyAdsRewardBean;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.PacksManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.RewardsManager;

import java.util.Locale;

/**
 * The market's chest page: chests (view index i is chest type i + 1) opened when owned or bought
 * with diamonds, the small and middle chests also for videos (daily ads entries 3 and 4), card
 * bags (pack i + 3: the card bag dialogs take packs 4 and 5 as the rare and legend ship bags) opened
 * or bought and opened, and the shop's packs under them.
 */
class NewChestPresenter implements NewChestContracts.Presenter {
    /**
     * Three view slots each for chests, card bags and watch buttons; also the number of pack
     * styles.
     */
    private static final int TYPE_COUNT = 3;
    /**
     * Added to a view index to get the pack id, so indexes 0 to 2 map to packs 3 to 5.
     */
    private static final int FIRST_PACK = 3;
    /**
     * Shop beans of this type are the packs listed here and the only ones
     * handleRechargePendingAction accepts.
     */
    private static final int PACKAGE_TYPE = 4;
    /**
     * Daily ads entry per view index; -1 means the chest has no video, which maxWatches turns into
     * 0.
     */
    private static final int[] WATCH_IDS = {3, 4, -1};
    /**
     * Pending actions matched by index to WATCH_IDS; onAdWatched compares the callback with the
     * entry of the stored type.
     */
    private static final PendingAction[] WATCH_ACTIONS = {PendingAction.adsSmallChest, PendingAction.adsMiddleChest, null};

    private final NewChestContracts.View view;
    private final ChestManager chestManager;
    private final PacksManager packsManager;
    private final DailyAdsRewardManager dailyAdsRewardManager;
    private final RewardVideoManager rewardVideoManager;
    private final ShopLoader.ShopBeans shopBeans;
    private final SettingData settingData;
    /**
     * View index of the chest whose video is playing, or -1; set by onChestWatchClicked and
     * cleared by either ad callback.
     */
    private int pendingWatchType = -1;

    NewChestPresenter(NewChestContracts.View view, ChestManager chestManager, PacksManager packsManager,
                      DailyAdsRewardManager dailyAdsRewardManager, RewardVideoManager rewardVideoManager,
                      ShopLoader.ShopBeans shopBeans, SettingData settingData) {
        this.view = view;
        this.chestManager = chestManager;
        this.packsManager = packsManager;
        this.dailyAdsRewardManager = dailyAdsRewardManager;
        this.rewardVideoManager = rewardVideoManager;
        this.shopBeans = shopBeans;
        this.settingData = settingData;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.setIsChestAlterLayout(false);
        Array<NewChestContracts.PackageInfo> packages = new Array<>();
        // The order of shopBeans.values() decides both the list order and the styles.
        for (ShopBean bean : shopBeans.values()) {
            // Leaves out beans of other types and one-time packs already bought.
            if (bean.getType() != PACKAGE_TYPE || (bean.isOneTime() && settingData.isShopItemPurchased(bean.getId()))) {
                continue;
            }
            NewChestContracts.PackageInfo info = new NewChestContracts.PackageInfo();
            info.shopId = bean.getId();
            info.price = String.format(Locale.US, "%.2f", bean.getPrice());
            info.itemIds = bean.getItem_id();
            info.itemCounts = bean.getItem_num();
            // Style cycles by list position: the 1st pack gets 1, the 2nd 2, the 3rd 3, the 4th 1
            // again.
            info.style = packages.size % TYPE_COUNT + 1;
            packages.add(info);
        }
        view.setPackageItems(packages);
        refresh();
    }

    @Override
    public void onScreenUpdated() {
        refresh();
    }

    @Override
    public void act() {
        for (int i = 0; i < TYPE_COUNT; i++) {
            int max = maxWatches(i);
            if (max == 0) continue;
            int watched = dailyAdsRewardManager.getTodayWatchedCount(WATCH_IDS[i]);
            // Cooling here means today's limit is reached, as with 5 of 5 watched; the time left
            // is sent as 0.
            view.setChestWatchButtonState(i, rewardVideoManager.isVideoAdReady(), watched >= max, watched, max, 0);
        }
    }

    /** Videos a chest type may be watched for today; 0 when it has no daily ads entry. */
    private int maxWatches(int type) {
        DailyAdsRewardBean bean = WATCH_IDS[type] < 0 ? null : dailyAdsRewardManager.getDailyAdsRewardBeans().get(WATCH_IDS[type]);
        return bean == null ? 0 : bean.getDailyTimes();
    }

    private void refresh() {
        int total = 0;
        for (int i = 0; i < TYPE_COUNT; i++) {
            // Counts and prices are asked for by chest type, one above the view index.
            int count = chestManager.getChestCount(i + 1);
            view.setChestButtonState(i, count, chestManager.getChestPrice(i + 1));
            total += count;
            view.setCardBagButtonState(i, packsManager.getPackCount(i + FIRST_PACK), packsManager.getPackItemById(i + FIRST_PACK).getPrice());
        }
        // The total sums owned chests of all three types.
        view.setChestCount(total);
        // Watch buttons are updated at the end of every refresh as well as on each act call.
        act();
    }

    /** An owned chest is opened; with none, one is bought with diamonds, or the diamond purchase offered. */
    @Override
    public void onChestButtonClicked(int type) {
        int chestType = type + 1;
        if (chestManager.getChestCount(chestType) > 0) {
            ChestManager.Result[] result = chestManager.openChest(chestType);
            // Counter 26 is raised on every open, even when openChest returns null and no dialog
            // follows.
            settingData.addTodayGameObtain(26);
            if (result != null) {
                view.showClaimDialog(result, chestType);
            }
        } else if (chestManager.buyChest(chestType)) {
            view.showGetChestAnimation(type, chestManager.getChestPropId(chestType), 1);
        } else {
            view.showBuyDiamondDialog(chestManager.getChestPrice(chestType));
            return;
        }
        refresh();
        view.updateScreen();
    }

    @Override
    public void onChestIconClicked(int type) {
        view.showChestDetailDialog(type + 1, false);
    }

    /** An owned card bag is opened; with none, one is bought with diamonds and opened. */
    @Override
    public void onCardBagButtonClicked(int type) {
        int packType = type + FIRST_PACK;
        PackItem pack = packsManager.getPackItemById(packType);
        // An owned bag is opened, otherwise purchaseThenOpen is tried; null from either leads to
        // the diamond dialog with the pack price.
        Array<RewardsManager.Result> results = packsManager.getPackCount(packType) > 0
                ? packsManager.open(packType) : packsManager.purchaseThenOpen(packType);
        if (results == null) {
            view.showBuyDiamondDialog(pack.getPrice());
            return;
        }
        view.showCardBagOpenDialog(packType, results);
        refresh();
        view.updateScreen();
    }

    @Override
    public void onCardBagIconClicked(int type) {
        view.showCardBagDetailDialog(type + FIRST_PACK);
    }

    @Override
    public void onChestWatchClicked(int type) {
        // Nothing happens without a daily ads entry, a ready ad, or watches left today.
        if (maxWatches(type) == 0 || !rewardVideoManager.isVideoAdReady()
                || dailyAdsRewardManager.getTodayWatchedCount(WATCH_IDS[type]) >= maxWatches(type)) {
            return;
        }
        pendingWatchType = type;
        view.showVideoAd(WATCH_ACTIONS[type]);
    }

    /** The video of a chest watch counts towards its reward, granted when the count is reached. */
    @Override
    public void onAdWatched(PendingAction pendingAction) {
        // Ignores callbacks with nothing pending or for another action, so a video started
        // elsewhere grants nothing here.
        if (pendingWatchType < 0 || WATCH_ACTIONS[pendingWatchType] != pendingAction) {
            return;
        }
        int type = pendingWatchType;
        // Cleared before granting, so a repeated callback for the same video is ignored.
        pendingWatchType = -1;
        // A null result means only the watch was counted; otherwise its item is added with addProp
        // and shown as a chest animation.
        DailyAdsRewardManager.Result result = dailyAdsRewardManager.onAdWatched(WATCH_IDS[type]);
        if (result != null) {
            settingData.addProp(result.itemId, result.itemNum);
            view.showGetChestAnimation(type, result.itemId, result.itemNum);
        }
        refresh();
        view.updateScreen();
    }

    @Override
    public void onAdSkipped(PendingAction pendingAction) {
        // Any skipped ad drops the pending watch, whichever action it was for.
        pendingWatchType = -1;
    }

    @Override
    public void onPackageButtonClicked(int shopId) {
        // Only the shop id is passed on; the grant comes back later through
        // handleRechargePendingAction.
        view.startPurchaseFlow(shopId);
    }

    /** A pack of this page was paid: the items the game granted are shown. */
    @Override
    public void handleRechargePendingAction(int productId, IntIntMap grantedItems) {
        ShopBean bean = shopBeans.get(productId);
        // Products missing from shopBeans or of another type are ignored and not marked handled.
        if (bean == null || bean.getType() != PACKAGE_TYPE) {
            return;
        }
        view.setRechargePendingActionHandled();
        // Each granted item id and count becomes one claim result, shown with chest type 0.
        ChestManager.Result[] results = new ChestManager.Result[grantedItems.size];
        int i = 0;
        for (IntIntMap.Entry entry : grantedItems) {
            results[i] = new ChestManager.Result();
            results[i].itemId = entry.key;
            results[i++].itemCount = entry.value;
        }
        view.showClaimDialog(results, 0);
        // start rebuilds the pack list, so a bought one-time pack drops out, and then refreshes
        // the counts.
        start();
        view.updateScreen();
    }
}
