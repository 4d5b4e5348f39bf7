/*
 * Fills a coin depot from the damage the player deals, capped at a limit. The active depot is the
 * highest-level one the player has reached. Its limit is the depot's max coins times the limit
 * ratio of a price tier, chosen as the highest tier whose average pay limit the player's recent
 * purchase average meets. Level changes and purchases both go through startNewDepot, which writes
 * the depot, price, limit and coins to Storage, and all of that persists in settingData. Only the
 * new-coins flag is held in memory.
 */
package com.brivolix.managers;

import com.badlogic.gdx.utils.TimeUtils;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.SupplyLoader;
import com.brivolix.loader.beans.SupplyDepotBean;
import com.brivolix.loader.beans.SupplyPriceBean;

import java.util.ArrayList;
import java.util.Collections;

public class SupplyDepotManager {

    private final Storage mStorage;
    private SupplyLoader.SupplyBeans mSupplyBeans;
    private static SupplyDepotManager instance;
    private final PurchaseHistoryManager mPurchaseHistoryManager;
    private boolean mHasNewCoins;
    private final ArrayList<SupplyPriceBean> mSupplyPrices;

    /**
     * Built from Assets.instance.supplyBeans, so the assets must be loaded before the first call.
     */
    public static SupplyDepotManager getInstance() {
        if (instance == null) {
            instance = new SupplyDepotManager(
                    PurchaseHistoryManager.getInstance(),
                    new SettingDataStorage(),
                    Assets.instance.supplyBeans
            );
        }
        return instance;
    }

    SupplyDepotManager(PurchaseHistoryManager purchaseHistoryManager, Storage storage, SupplyLoader.SupplyBeans supplyBeans) {
        mPurchaseHistoryManager = purchaseHistoryManager;
        mStorage = storage;
        mSupplyBeans = supplyBeans;
        mSupplyPrices = new ArrayList<SupplyPriceBean>(mSupplyBeans.prices.size);
        for (SupplyPriceBean bean : mSupplyBeans.prices.values()) {
            mSupplyPrices.add(bean);
        }
        // Sorted ascending by average pay limit; startNewDepot relies on this order and reads
        // index 0.
        Collections.sort(mSupplyPrices, (o1, o2) -> Float.compare(o1.getAveragePayLimit(), o2.getAveragePayLimit()));
    }

    /**
     * Takes the depot and price tables loaded now, in place of those the manager was built with.
     */
    public void setSupplyBeans(SupplyLoader.SupplyBeans supplyBeans) {
        mSupplyBeans = supplyBeans;
        mSupplyPrices.clear();
        for (SupplyPriceBean bean : supplyBeans.prices.values()) {
            mSupplyPrices.add(bean);
        }
        // Re-sorting keeps the ascending order that startNewDepot depends on.
        Collections.sort(mSupplyPrices, (o1, o2) -> Float.compare(o1.getAveragePayLimit(), o2.getAveragePayLimit()));
    }

    /**
     * Brings the depot up to the player's level, then sets the limit from the current depot and
     * price tables, which may have changed since the limit was stored.
     */
    public void refreshCurrentDepotLimit() {
        onLevelChange(Configuration.settingData.getPlayerLevel());
        SupplyDepotBean depot = mSupplyBeans.depots.get(mStorage.getCurrentDepotId());
        SupplyPriceBean price = mSupplyBeans.prices.get(mStorage.getCurrentPriceId());
        // The stored ids may be absent from the new tables, so a missing depot or price skips the
        // update; a locked depot keeps its limit.
        if (isUnlocked() && depot != null && price != null) {
            setLimit(Math.round(price.getLimitRatio() * depot.getMaxCoins()));
        }
    }

    public long getLimit() {
        return Math.round(mStorage.getCoinLimit());
    }

    public void onLevelChange(int level) {
        SupplyDepotBean newDepot = null;
        // Picks the highest-level depot not above the given level; for example, with depots at
        // levels 5, 10 and 20, level 12 picks the level-10 depot.
        for (SupplyDepotBean depot : mSupplyBeans.depots.values()) {
            if (depot.getLevel() > level) {
                continue;
            }
            if (null == newDepot || newDepot.getLevel() < depot.getLevel()) {
                newDepot = depot;
            }
        }
        // Only moves to a depot with a larger id, so the depot never steps back and is not
        // restarted on each level change.
        if (null != newDepot && mStorage.getCurrentDepotId() < newDepot.getId()) {
            startNewDepot(newDepot, true);
        }
    }

    private void startNewDepot(SupplyDepotBean newDepot, boolean dueToLevelChange) {
        mStorage.setCurrentDepotId(newDepot.getId());

        int days = mSupplyBeans.config.getDaysBefore();
        final float averagePurchase = mPurchaseHistoryManager.getLastNDaysAveragePurchase(days);
        SupplyPriceBean selectedPrice = mSupplyPrices.get(0);
        // Because the list is ascending, the last tier the purchase average meets wins; for
        // example, limits 0, 10 and 50 with an average of 12 pick 10. If none is met, the lowest
        // tier is kept.
        for (int i = 1; i < mSupplyPrices.size(); i++) {
            SupplyPriceBean priceBean = mSupplyPrices.get(i);
            if (priceBean.getAveragePayLimit() <= averagePurchase) {
                selectedPrice = priceBean;
            }
        }
        // For example, a ratio of 0.5 with 1000 max coins gives a limit of 500.
        int newLimit = Math.round(selectedPrice.getLimitRatio() * newDepot.getMaxCoins());

        // On a level change, the new limit and price apply only if they do not lower the stored
        // limit, and coins are only raised to the default. After a purchase both always apply, so
        // coins reset to the depot's default.
        if (mStorage.getCoinLimit() <= newLimit || !dueToLevelChange) {
            setLimit(newLimit);
            mStorage.setCurrentPriceId(selectedPrice.getId());
            if (newDepot.getDefaultCoins() > mStorage.getCurrentCoin() || !dueToLevelChange){
                setCoin(newDepot.getDefaultCoins());
            }
        }
    }

    public void onDealDamage(float damage) {
        // The flag is checked before adding, so it marks only coins that went into a depot with
        // room. Coins are still added while locked, but the clamp to the stored limit holds them
        // down.
        if (isUnlocked() && !isFull()) {
            mHasNewCoins = true;
        }
        addCoin((double) damage * (double) mSupplyBeans.config.getConvertRatio());
    }

    public boolean hasNewCoins() {
        return mHasNewCoins;
    }

    public void markNewCoinVisited() {
        mHasNewCoins = false;
    }

    public void onPurchased() {
        // Passing false re-picks the price tier from the current purchase history and resets coins
        // to the depot's default.
        startNewDepot(mSupplyBeans.depots.get(mStorage.getCurrentDepotId()), false);
    }

    public boolean isFull() {
        return isUnlocked() && mStorage.getCurrentCoin() >= mStorage.getCoinLimit();
    }

    public void markFullTipDisplayed() {
        mStorage.setLastFullTipTimestamp(TimeUtils.millis());
    }

    public boolean shouldDisplayFullTip() {
        // The config cooldown is multiplied by 1000L to compare it with the millisecond clock.
        return  isFull() && TimeUtils.millis() - mStorage.getLastFullTipTimestamp() > mSupplyBeans.config.getMaxCooldown() * 1000L;
    }

    public boolean isUnlocked() {
        // Data starts at -1, so the depot stays locked until onLevelChange finds a depot at or
        // below the player's level.
        return mStorage.getCurrentDepotId() >= 0;
    }

    public long getCoin() {
        return Math.round(mStorage.getCurrentCoin());
    }

    public String getPrice() {
        final int priceId = mStorage.getCurrentPriceId();
        if (priceId >= 0) {
            return mSupplyBeans.prices.get(priceId).getPrice();
        } else {
            return "";
        }
    }

    private void addCoin(double coin) {
        setCoin(mStorage.getCurrentCoin() + coin);
    }

    private void setCoin(double coin) {
        // Coins never exceed the limit, so with the default limit of 0 the depot holds no coins.
        mStorage.setCurrentCoin(Math.min(coin, mStorage.getCoinLimit()));
        if (!isFull()) {
            // Clearing the timestamp while not full lets the full tip show at once the next time
            // the depot fills, since millis minus 0 exceeds the cooldown.
            mStorage.setLastFullTipTimestamp(0);
        }
    }

    private void setLimit(double coin) {
        mStorage.setCoinLimit(coin);
        // Re-applies the clamp so that a lowered limit also cuts the current coins down to it.
        setCoin(mStorage.getCurrentCoin());
    }

    public int getPurchaseId() {
        final int priceId = mStorage.getCurrentPriceId();
        if (priceId >= 0) {
            return mSupplyBeans.prices.get(priceId).getId();
        } else {
            return -1;
        }
    }

    public int getUnlockLevel() {
        return mSupplyBeans.config.getUnlockLevel();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public static class SettingDataStorage implements Storage {

        @Override
        public int getCurrentDepotId() {
            return Configuration.settingData.getSupplyDepotManagerData().currentDepotId;
        }

        @Override
        public void setCurrentDepotId(int currentDepotId) {
            Configuration.settingData.getSupplyDepotManagerData().currentDepotId = currentDepotId;
        }

        @Override
        public int getCurrentPriceId() {
            return Configuration.settingData.getSupplyDepotManagerData().currentPriceId;
        }

        @Override
        public void setCurrentPriceId(int currentPriceId) {
            Configuration.settingData.getSupplyDepotManagerData().currentPriceId = currentPriceId;
        }

        @Override
        public double getCoinLimit() {
            return Configuration.settingData.getSupplyDepotManagerData().coinLimit;
        }

        @Override
        public void setCoinLimit(double coinLimit) {
            Configuration.settingData.getSupplyDepotManagerData().coinLimit = coinLimit;
        }

        @Override
        public double getCurrentCoin() {
            return Configuration.settingData.getSupplyDepotManagerData().currentCoin;
        }

        @Override
        public void setCurrentCoin(double currentCoin) {
            Configuration.settingData.getSupplyDepotManagerData().currentCoin = currentCoin;
        }

        @Override
        public long getLastFullTipTimestamp() {
            return Configuration.settingData.getSupplyDepotManagerData().lastFullTipTimestamp;
        }

        @Override
        public void setLastFullTipTimestamp(long lastFullTipTimestamp) {
            Configuration.settingData.getSupplyDepotManagerData().lastFullTipTimestamp = lastFullTipTimestamp;
        }

        public static class Data {
            /**
             * -1 marks that no depot or price tier has been chosen; isUnlocked, getPrice and
             * getPurchaseId test for it.
             */
            public int currentDepotId = -1;
            public int currentPriceId = -1;
            public double coinLimit = 0F;
            public double currentCoin = 0F;
            public long lastFullTipTimestamp = 0L;
        }
    }

    interface Storage {
        int getCurrentDepotId();

        void setCurrentDepotId(int currentDepotId);

        int getCurrentPriceId();

        void setCurrentPriceId(int currentPriceId);

        double getCoinLimit();

        void setCoinLimit(double coinLimit);

        double getCurrentCoin();

        void setCurrentCoin(double currentCoin);

        long getLastFullTipTimestamp();

        void setLastFullTipTimestamp(long lastFullTipTimestamp);
    }
}
