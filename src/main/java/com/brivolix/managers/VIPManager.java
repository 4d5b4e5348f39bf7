/*
 * Tracks a player's VIP progress and answers questions about which VIP benefits apply right now.
 * VIP points are the stored purchase points plus ten per star, and the level comes from comparing
 * those points with the configured level thresholds. Level-based queries then feed the daily
 * reward claim states, the per-level sale purchase states and the benefit values read from the
 * current level's row. The nested ExDataStorage keeps claim, purchase and point data as JSON in
 * Preferences and reports each synced change to ExDataManager, while star count and level settings
 * come from game configuration.
 */
package com.brivolix.managers;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.vip.VIPBenefitInfoItem;
import com.brivolix.config.vip.VIPLevelItem;
import com.brivolix.constants.PurchaseConstant;

/**
 * Level numbers are 1-based: level N reads row N-1 of the configured level items, and level 0
 * means no VIP threshold has been reached yet.
 */
public class VIPManager {
    //各种VIP权益编号
    public static final int BENEFIT_REWARD_VIDEO_MULTIPLIER = 0;
    public static final int BENEFIT_FREE_SPIN_CD_DECREASE = 1;
    public static final int BENEFIT_DAILY_COIN_GAIN = 2;
    public static final int BENEFIT_EXTRA_ENERGY_LIMIT = 3;
    public static final int BENEFIT_GAME_COIN_MULTIPLIER = 4;
    public static final int BENEFIT_BOOM_DAMAGE_MULTIPLIER = 5;
    public static final int BENEFIT_DAILY_ENERGY_GAIN = 6;
    public static final int BENEFIT_FREE_REVIVE_BEFORE_SPECIFIC_WAVE = 7;
    public static final int BENEFIT_FREE_DIAMOND_GAIN = 8;
    public static final int BENEFIT_DAMAGE_MULTIPLIER = 9;
    public static final int BENEFIT_EXTRA_REVIVE_COUNT = 10;
    public static final int BENEFIT_PROP_SHIELD_EXTRA_TIME = 11;
    public static final int BENEFIT_UPGRADE_COST_DECREASE = 12;
    public static final int BENEFIT_PROP_MAX_EXTRA_TIME = 13;
    public static final int BENEFIT_EXTRA_FREE_DAILY_LEVEL_TYPE_1 = 14;
    public static final int BENEFIT_EXTRA_FREE_DAILY_LEVEL_TYPE_2 = 15;
    public static final int BENEFIT_EXTRA_FREE_DAILY_LEVEL_TYPE_3 = 16;


    //免费VIP增益编号
    public static final int BENEFIT_FREE_UP_BOOST = 17;
    public static final int BENEFIT_FREE_ROCKET_BOOST = 18;
    public static final int BENEFIT_FREE_SHIELD_BOOST = 19;
    public static final int BENEFIT_FREE_MAX_BOOST = 20;
    public static final int BENEFIT_FREE_LIFE_BOOST = 21;
    public static final int BENEFIT_FREE_TIME_BOOST = 22;

    /**
     * Base index for the free-boost benefits: the boost at position i in FREE_BOOSTS_ITEM_ID uses
     * benefit index i + 17, so that array's order must match constants 17 to 22.
     */
    public static final int BENEFIT_FREE_BOOSTS_START_ID = BENEFIT_FREE_UP_BOOST;


    //免费VIP增益与道具关系
    public static final int FREE_BOOSTS_ITEM_ID[] = {
            6, //up
            3, //rocket
            4, //shield
            7, //max
            5, //life
            82 // time
    };

    //VIP领取状态
    public static final int CLAIM_STATE_NOT_CLAIMABLE = 0;
    public static final int CLAIM_STATE_CLAIMABLE = 1;
    public static final int CLAIM_STATE_CLAIMED = 2;

    //VIP购买状态
    public static final int PURCHASE_STATE_NOT_PURCHASED = 0;
    public static final int PURCHASE_STATE_PURCHASED = 1;


    private final Storage storage;
    /**
     * Maps a purchase good ID to its position in PurchaseConstant.GOOD_ID, so the matching price
     * can be read from PurchaseConstant.PRICE at the same index.
     */
    private final IntIntMap purchaseIdToIndex;

    public static final int VIP_POINT_PER_STAR = 10;

    VIPManager(Storage storage) {
        this.storage = storage;
        purchaseIdToIndex = new IntIntMap();
        // If a good ID appears twice, the later index replaces the earlier one in the map.
        for (int i = 0; i < PurchaseConstant.GOOD_ID.length; ++i) {
            purchaseIdToIndex.put(PurchaseConstant.GOOD_ID[i], i);
        }
    }

    /**
     * Returns one plus the last index whose threshold is at or below the points; with ascending
     * thresholds 0, 100, 300 and 150 points, level becomes 2.
     */
    public int getVIPLevel() {
        int vipPoint = getVIPPoint();
        VIPLevelItem levels[] = storage.getLevelItems();
        int level = 0;
        for (int i = 0; i < levels.length; ++i) {
            if (levels[i].getPoint() <= vipPoint) {
                level = i + 1;
            }
        }
        return level;
    }

    //当远程数据被覆盖时调用
    public void onRemoteOverwritten() {
        storage.setLastNotifiedVipLevel(getVIPLevel());
    }

    /**
     * Unknown good IDs add nothing; otherwise the price is converted to points at 100 per unit, so
     * a price of 4.99 adds 499 points.
     */
    public void onPurchaseMade(int goodId) {
        int idx = purchaseIdToIndex.get(goodId, -1);
        if (idx < 0) return;
        float price = PurchaseConstant.PRICE[idx];
        int vipPoint = storage.getVIPPoint();
        vipPoint = vipPoint + Math.round(price * 100);
        storage.setVIPPoint(vipPoint);
    }

    public void increaseVIPPoint(int amount) {
        int vipPoint = storage.getVIPPoint();
        // Negative amounts are clamped to zero, so this can never lower the stored points.
        storage.setVIPPoint(vipPoint + Math.max(0, amount));
    }

    /**
     * Stars are not stored with the points; they are added on each call, so 12 stars and 50 stored
     * points give 170.
     */
    public int getVIPPoint() {
        int vipPoint = storage.getVIPPoint();
        int starCount = storage.getStarCount();
        return starCount * VIP_POINT_PER_STAR + vipPoint;
    }

    /**
     * Returns the new level to announce, or 0 when the level has not risen above the last one
     * shown; call onVIPUpgradeInfoShown afterwards so the same level is not announced again.
     */
    public int shouldShowVIPUpgradeInfo() {
        int vipLvl = getVIPLevel();
        int lastNotifiedVipLvl = storage.getLastNotifiedVipLevel();
        //vip等级高于上次提示的等级时应给出提示
        if (lastNotifiedVipLvl < vipLvl) {
            return vipLvl;
        }
        return 0;
    }

    public void onVIPUpgradeInfoShown() {
        storage.setLastNotifiedVipLevel(getVIPLevel());
    }

    public void claimReward(int level) {
        storage.setRewardClaimedState(level, CLAIM_STATE_CLAIMED);
    }

    /**
     * Only the current level and levels above it get CLAIMABLE; with VIP level 3 and five levels,
     * levels 1 and 2 become not claimable and 3 to 5 claimable, though isRewardClaimable still
     * refuses 4 and 5 until they are reached.
     */
    public void onNewDayBegun() {
        //遍历所有等级并逐个重置领取状态
        int vipLevel = getVIPLevel();
        VIPLevelItem[] items = storage.getLevelItems();
        for (int i = 1; i <= items.length; ++i) {
            storage.setRewardClaimedState(i, i < vipLevel ? CLAIM_STATE_NOT_CLAIMABLE : CLAIM_STATE_CLAIMABLE);
        }
    }

    /**
     * A level above the current VIP level is never claimable, whatever state is stored for it.
     */
    public boolean isRewardClaimable(int level) {
        int vipLevel = getVIPLevel();
        if (vipLevel < level) return false;

        int claimState = storage.getRewardClaimedState(level);
        return (claimState == CLAIM_STATE_CLAIMABLE);
    }

    /**
     * Levels not yet reached always report not claimable; reached levels report the stored state,
     * which defaults to not claimable when nothing is stored.
     */
    public int getRewardClaimState(int level) {
        if (getVIPLevel() < level) {
            return CLAIM_STATE_NOT_CLAIMABLE;
        }
        return storage.getRewardClaimedState(level);
    }

    public VIPBenefitInfoItem[] getBenefitItems() {
        return storage.getBenefitItems();
    }

    /**
     * Purchasable only once the level is reached and only while its sale is still unpurchased.
     */
    public boolean isVIPSalePurchasable(int level) {
        int vipLevel = getVIPLevel();
        if (vipLevel < level) return false;

        return storage.getPurchaseState(level) == PURCHASE_STATE_NOT_PURCHASED;
    }

    public int getPurchaseState(int level) {
        if (getVIPLevel() < level) {
            return PURCHASE_STATE_NOT_PURCHASED;
        }
        return storage.getPurchaseState(level);
    }

    public void onVIPSalePurchased(int level) {
        storage.setPurchaseState(level, PURCHASE_STATE_PURCHASED);
    }

    /**
     * Returns null for level 0 or below and for levels past the configured count, which
     * getBenefitStatus relies on to detect a player with no VIP level.
     */
    public VIPLevelItem getItemAtVipLevel(int level) {
        VIPLevelItem items[] = storage.getLevelItems();
        if (level <= 0) {
            return null;
        }
        if (level > items.length) {
            return null;
        }
        return items[level - 1];
    }

    public VIPLevelItem getItemBySkuId(int skuId) {
        VIPLevelItem[] items = storage.getLevelItems();
        for (VIPLevelItem item : items) {
            if (item.getSkuId() == skuId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the player has no VIP level or the current row has no value at that index,
     * so callers treat negative values as the benefit being absent.
     */
    public float getBenefitStatus(int benefitIdx) {
        int vipLvl = getVIPLevel();
        VIPLevelItem levelItem = getItemAtVipLevel(vipLvl);
        if (levelItem == null) {
            return -1;
        }
        float benefits[] = levelItem.getBenefitsData();
        if (benefits.length <= benefitIdx || benefitIdx < 0) {
            return -1;
        }
        return benefits[benefitIdx];
    }

    /**
     * The benefit holds a percentage: a value of 20 gives a multiplier of 1.2, and a missing or
     * zero benefit gives 1.
     */
    public float getDamageMultiplier() {
        float damageMultiplier = getBenefitStatus(BENEFIT_DAMAGE_MULTIPLIER);
        return damageMultiplier > 0 ? 1 + damageMultiplier / 100 : 1;
    }

    /**
     * Returns the caller's own baseCounts array when there is no discount or no coin entry;
     * otherwise a copy in which only coin entries are scaled, so a 20 percent discount turns 1000
     * coins into 800.
     */
    public int[] convertPlaneUpgradeNeededPropsCount(int itemTypes[], int baseCounts[]) {
        float deduction = getBenefitStatus(BENEFIT_UPGRADE_COST_DECREASE);
        if (deduction <= 0) {
            return baseCounts;
        }
        if (!containCoins(itemTypes)) {
            return baseCounts;
        }
        int result[] = baseCounts.clone();
        float multiplier = (100 - deduction) / 100f;
        for (int i = 0; i < itemTypes.length; ++i) {
            //类型1为金币
            if (itemTypes[i] == 1) {
                result[i] = Math.round(baseCounts[i] * multiplier);
            }
        }
        return result;
    }

    /**
     * Type 1 is coins, the same rule used in convertPlaneUpgradeNeededPropsCount.
     */
    private boolean containCoins(int itemTypes[]) {
        for (int ty : itemTypes) {
            if (ty == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the benefit is missing or not positive; otherwise the float value is
     * truncated to an int.
     */
    public int getReviveCount() {
        float reviveCount = getBenefitStatus(BENEFIT_EXTRA_REVIVE_COUNT);
        return reviveCount <= 0 ? -1 : (int) reviveCount;
    }

    /**
     * Difficulties 1 to 3 map to benefit indexes 14 to 16; any other difficulty, or a missing or
     * non-positive benefit, gives 0.
     */
    public int getDailyLevelExtraFreeCount(int diff) {
        int benefitIdx;
        switch (diff) {
            case 1:
                benefitIdx = BENEFIT_EXTRA_FREE_DAILY_LEVEL_TYPE_1;
                break;
            case 2:
                benefitIdx = BENEFIT_EXTRA_FREE_DAILY_LEVEL_TYPE_2;
                break;
            case 3:
                benefitIdx = BENEFIT_EXTRA_FREE_DAILY_LEVEL_TYPE_3;
                break;
            default:
                return 0;
        }
        float count = getBenefitStatus(benefitIdx);
        return count <= 0 ? 0 : (int) count;
    }

    private static VIPManager instance;

    /**
     * Created lazily on first call, using the ExDataStorage instance that ExDataManager holds.
     */
    public static VIPManager getInstance() {
        if (instance == null) {
            instance = new VIPManager(ExDataManager.getInstance().getStorage(ExDataStorage.class));
        }
        return instance;
    }

    /**
     * Scans level rows in configuration order and returns the getLevel() of the first row whose
     * value for this boost is zero or more, meaning free; returns -1 for unknown items or when no
     * row makes the boost free.
     */
    public int getFreeBoostVIPLevel(int boostItemId) {
        int benefitIdx = getBoostBenefit(boostItemId);
        if (benefitIdx < 0) {
            return -1;
        }

        VIPLevelItem levelItems[] = storage.getLevelItems();
        for (VIPLevelItem item : levelItems) {
            float[] benefits = item.getBenefitsData();
            if (benefitIdx < benefits.length && benefits[benefitIdx] >= 0) {
                return item.getLevel();
            }
        }

        return -1;
    }

    /**
     * The shield item 4 sits at position 2, so it maps to benefit index 2 + 17 = 19; items not in
     * the table give -1.
     */
    private int getBoostBenefit(int itemId) {
        for (int i = 0; i < FREE_BOOSTS_ITEM_ID.length; ++i) {
            if (itemId == FREE_BOOSTS_ITEM_ID[i]) {
                return i + BENEFIT_FREE_BOOSTS_START_ID;
            }
        }
        return -1;
    }

    /**
     * Unlike other benefits, a value of 0 counts as active here; unknown items give index -1,
     * which getBenefitStatus turns into -1, so they are never free.
     */
    public boolean isBoostFree(int itemId) {
        float status = getBenefitStatus(getBoostBenefit(itemId));
        return status >= 0;
    }

    //从startLvl开始（不含）按方向统计可领取奖励的等级数量
    public int getRewardClaimCount(int startLvl, boolean decreasing) {
        int count = 0;
        if (decreasing) {
            for (int i = startLvl - 1; i > 0; --i) {
                if (isRewardClaimable(i)) {
                    ++count;
                }
            }
        } else {
            int maxLevel = storage.getLevelItems().length + 1;
            for (int i = startLvl + 1; i <= maxLevel; ++i) {
                if (isRewardClaimable(i)) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Adds claimable levels below the current one, above it and the current one itself, so each
     * level is counted once.
     */
    public int getTotalRewardCount() {
        int vipLvl = getVIPLevel();
        return getRewardClaimCount(vipLvl, true) +
                getRewardClaimCount(vipLvl, false) +
                (isRewardClaimable(vipLvl) ? 1 : 0);
    }

    /**
     * Holds the synced fields (points, claim states, purchase states) and the local-only last
     * notified level in one Data object, writing it to Preferences as JSON after every change.
     */
    public static class ExDataStorage implements VIPManager.Storage, ExDataManager.Storage<VIPManager.ExDataStorage.RemoteData> {
        private static final String VIP_KEY = "vipManager";
        private final Preferences preferences;
        private final ExDataManager.ExDataContext exDataContext;

        //内部数据定义
        public static class Data {
            public int vipPoint;
            public IntIntMap rewardClaimState;
            public IntIntMap purchaseState;
            public int lastNotifiedVipLevel;

            //其余字段：
            //StarCount存于SettingData中（prop字段ID=24）
            //VIP设定来自Assets.instance.gameConfig.getVIPConfig()

            public Data() {
                rewardClaimState = new IntIntMap();
                purchaseState = new IntIntMap();
            }
        }

        //远端数据
        public static class RemoteData {
            public int vipPoint;
            public IntIntMap rewardClaimState;
            public IntIntMap purchaseState;
        }

        private static final String TAG = "VIP";
        /**
         * Loaded once in the constructor; every getter reads this in-memory copy, not Preferences.
         */
        private final ExDataStorage.Data data;

        ExDataStorage(Preferences preferences, ExDataManager.ExDataContext exDataContext) {
            this.preferences = preferences;
            this.exDataContext = exDataContext;
            data = loadData(preferences);
        }

        /**
         * With no saved string, starts from an empty Data with empty maps, zero points and
         * notified level 0.
         */
        private Data loadData(Preferences preferences) {
            String s = preferences.getString(ExDataStorage.VIP_KEY, null);
            if (s == null) {
                return new ExDataStorage.Data();
            }
            return exDataContext.getJson().fromJson(ExDataStorage.Data.class, s);
        }

        @Override
        public void overwrite(ExDataStorage.RemoteData remoteData) {
            data.vipPoint = remoteData.vipPoint;
            data.rewardClaimState = remoteData.rewardClaimState;
            data.purchaseState = remoteData.purchaseState;
            saveData();
        }

        private void saveData() {
            preferences.putString(ExDataStorage.VIP_KEY, exDataContext.getJson().toJson(data)).flush();
        }

        @Override
        public ExDataStorage.RemoteData getData() {
            ExDataStorage.RemoteData rd = new ExDataStorage.RemoteData();
            rd.vipPoint = data.vipPoint;
            rd.rewardClaimState = data.rewardClaimState;
            rd.purchaseState = data.purchaseState;
            return rd;
        }

        @Override
        public void setVIPPoint(int vipPoint) {
            data.vipPoint = vipPoint;
            saveData();
            exDataContext.onRemoteDataChanged(TAG);
        }

        @Override
        public int getVIPPoint() {
            return data.vipPoint;
        }

        @Override
        public void setRewardClaimedState(int level, int claimed) {
            data.rewardClaimState.put(level, claimed);
            saveData();
            exDataContext.onRemoteDataChanged(TAG);
        }

        @Override
        public int getRewardClaimedState(int level) {
            // A level with no stored entry reads as not claimable.
            return data.rewardClaimState.get(level, CLAIM_STATE_NOT_CLAIMABLE);
        }

        @Override
        public void setLastNotifiedVipLevel(int lastNotifiedVipLevel) {
            data.lastNotifiedVipLevel = lastNotifiedVipLevel;
            saveData();
        }


        @Override
        public int getPurchaseState(int level) {
            // A level with no stored entry reads as not purchased.
            return data.purchaseState.get(level, PURCHASE_STATE_NOT_PURCHASED);
        }

        @Override
        public void setPurchaseState(int level, int state) {
            data.purchaseState.put(level, state);
            saveData();
            exDataContext.onRemoteDataChanged(TAG);
        }

        @Override
        public int getLastNotifiedVipLevel() {
            return data.lastNotifiedVipLevel;
        }

        @Override
        public int getStarCount() {
            // Star count is read live from settings property 24 rather than stored in this object.
            return Configuration.settingData.getProp(24);
        }

        @Override
        public VIPLevelItem[] getLevelItems() {
            // Level and benefit tables come straight from the loaded game configuration on every
            // call, so they are not cached here.
            return Assets.instance.gameConfig.getVIPConfig().getLevelItems();
        }

        @Override
        public VIPBenefitInfoItem[] getBenefitItems() {
            return Assets.instance.gameConfig.getVIPConfig().getBenefitItems();
        }

        /**
         * Lets ExDataManager build this storage from its own Preferences and context.
         */
        static class Factory implements ExDataManager.Storage.StorageFactory<ExDataStorage> {

            @Override
            public ExDataStorage create(Preferences preferences, ExDataManager.ExDataContext exDataContext) {
                return new ExDataStorage(preferences, exDataContext);
            }
        }
    }

    /**
     * The data VIPManager needs, kept behind an interface so the manager's logic does not depend
     * on where the data is stored.
     */
    interface Storage {

        int getVIPPoint();

        void setVIPPoint(int vipPoint);

        void setRewardClaimedState(int level, int claimed);

        int getRewardClaimedState(int level);

        void setLastNotifiedVipLevel(int level);

        int getLastNotifiedVipLevel();

        int getPurchaseState(int level);

        void setPurchaseState(int level, int state);

        int getStarCount();

        VIPLevelItem[] getLevelItems();

        VIPBenefitInfoItem[] getBenefitItems();
    }

}
