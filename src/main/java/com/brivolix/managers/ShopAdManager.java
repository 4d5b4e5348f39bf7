/*
 * Grants a prop reward for watching a rewarded video sold as shop item 201, gated by the reward
 * video manager and by a cooldown built from that item's reset cycle. canWatch checks both gates;
 * onAdWatched pays out, stamps the last buy time that getRemainingCD reads, and so restarts the
 * cooldown, then reports the gain. The amount is a fixed default unless the A/B test flag switches
 * it to a level tier. All persistence goes through the Storage interface, whose default
 * SettingDataStorage forwards to the global setting data and asset tables.
 */
package com.brivolix.managers;

import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.utils.WebTime;

public class ShopAdManager {
    public static final int PROP_ID = 1;
    /**
     * The shop entry whose reset cycle, ad-free flag and last buy time drive this ad offer.
     */
    private static final int SHOP_ITEM_ID = 201;
    private static final int DEFAULT_REWARD_COUNT = 1500;

    private static ShopAdManager instance = null;
    private final RewardVideoManager rewardVideoManager;
    private final Storage storage;
    private final ABTestManager abTestManager;
    private final DDNAManager ddnaManager;

    /**
     * Built on first call with the default collaborators and reused afterwards.
     */
    public static ShopAdManager getInstance() {
        if (instance == null) {
            instance = new ShopAdManager(ABTestManager.getInstance()
                    , new SettingDataStorage(), RewardVideoManager.getInstance(), DDNAManager.getInstance());
        }
        return instance;
    }

    /**
     * Package-private so callers in this package can pass their own Storage and managers instead
     * of the global ones.
     */
    ShopAdManager(ABTestManager abTestManager, Storage storage, RewardVideoManager rewardVideoManager, DDNAManager ddnaManager) {
        this.abTestManager = abTestManager;
        this.storage = storage;
        this.rewardVideoManager = rewardVideoManager;
        this.ddnaManager = ddnaManager;
    }

    /**
     * With the dynamic flag on, a level 40 player gets 2000 from the tier table; with it off every
     * player gets 1500.
     */
    public int getRewardCount() {
        if (abTestManager.isDynamicAdShopItem())
            return getRewardCountBasedOnLevel(storage.getPlayerLevel());
        return DEFAULT_REWARD_COUNT;
    }

    /**
     * return remaining CD in millisecond
     */
    public long getRemainingCD() {
        final long nowTime = WebTime.getNowTime();

        final ShopBean shopBean = storage.getShopBean(SHOP_ITEM_ID);
        // The reset cycle becomes a cooldown in milliseconds, for example {0, 30, 0} gives
        // 1,800,000.
        final long cd = arrayToLong(shopBean.getReset_cycle());
        // Last buy time plus cooldown minus now: bought at T with a 1,800,000 ms cycle and now at
        // T + 1,000,000 leaves 800,000. A negative result means the cooldown has passed.
        return storage.getShopItemLastBuyTime(shopBean.getId()) + cd - nowTime;
    }

    public boolean canWatch() {
        // The check is strictly below zero, so a result of exactly 0 still blocks watching.
        return rewardVideoManager.canShowRewardAd(3)
                && getRemainingCD() < 0;
    }

    /**
     * Grants the reward and returns the amount granted. The reward count is read once so the grant
     * and the analytics report use the same number even if the level changes.
     */
    public int onAdWatched() {
        final ShopBean shopBean = storage.getShopBean(SHOP_ITEM_ID);

        final int rewardCount = getRewardCount();
        storage.addProp(PROP_ID, rewardCount);
        if (shopBean.isAd_free()) {
            storage.setAdFree(true);
        }

        // Stamping the last buy time is what restarts the cooldown that canWatch checks; without
        // it the ad could be watched again at once.
        storage.setShopItemLastBuyTime(storage.getCurrentTime(), SHOP_ITEM_ID);
        storage.setShopItemPurchased(SHOP_ITEM_ID);

        // Passes the same 3 that canWatch checked, so the reward video manager counts this view
        // against that same check.
        rewardVideoManager.onRewardAdShown(3);
        ddnaManager.onItemGet(PROP_ID, rewardCount, DDNAManager.GAIN_ITEM_REASON_SHOP_AD);

        return rewardCount;
    }

    /**
     * Reads hours, minutes and seconds from the first three elements: {1, 2, 3} gives ((1 * 60 +
     * 2) * 60 + 3) * 1000 = 3,723,000 ms.
     */
    private long arrayToLong(int[] time) {
        return (((time[0] * 60) + time[1]) * 60 + time[2]) * 1000;
    }

    /**
     * Tiers of about twenty levels: level 18 gives 1000, 19 gives 1500, 58 gives 2000, and
     * anything above 98 gives 3500.
     */
    protected int getRewardCountBasedOnLevel(int playerLevel) {
        if (playerLevel <= 18) {
            return 1000;
        } else if (playerLevel <= 38) {
            return 1500;
        } else if (playerLevel <= 58) {
            return 2000;
        } else if (playerLevel <= 78) {
            return 2500;
        } else if (playerLevel <= 98) {
            return 3000;
        } else {
            return 3500;
        }
    }

    /**
     * Every read and write of player, shop and prop data goes through this interface, so the
     * manager can run against another implementation.
     */
    interface Storage {
        int getPlayerLevel();

        ShopBean getShopBean(int shopItemId);

        void addProp(int propId, int rewardCount);

        void setAdFree(boolean adFree);

        long getCurrentTime();

        void setShopItemLastBuyTime(long currentTime, int shopItemId);

        void setShopItemPurchased(int shopItemId);

        long getShopItemLastBuyTime(int id);
    }

    static class SettingDataStorage implements Storage {

        /**
         * Reads Configuration.settingData on every call instead of holding it, so a replaced
         * settings object is seen by the next call.
         */
        private SettingData getSettingData() {
            return Configuration.settingData;
        }

        @Override
        public int getPlayerLevel() {
            return getSettingData().getPlayerLevel();
        }

        @Override
        public ShopBean getShopBean(int shopItemId) {
            return Assets.instance.shopBeans.get(shopItemId);
        }

        @Override
        public void addProp(int propId, int rewardCount) {
            getSettingData().addProp(propId, rewardCount);
        }

        @Override
        public void setAdFree(boolean adFree) {
            getSettingData().setAdFree(adFree);
        }

        @Override
        public long getCurrentTime() {
            return WebTime.getNowTime();
        }

        @Override
        public void setShopItemLastBuyTime(long currentTime, int shopItemId) {
            getSettingData().setShopItemLastBuyTime(currentTime, shopItemId);
        }

        @Override
        public void setShopItemPurchased(int shopItemId) {
            getSettingData().setShopItemPurchased(shopItemId);
        }

        @Override
        public long getShopItemLastBuyTime(int id) {
            return getSettingData().getShopItemLastBuyTime(id);
        }
    }
}
