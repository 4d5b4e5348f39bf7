/*
 * Decides when a player gets unlimited energy for free, and tracks the daily counters for buying
 * energy with ads and diamonds. Costs, gains, limits and thresholds are copied from a
 * GainEnergyConfig at construction. Counters and timestamps live behind the Storage interface,
 * which SettingDataStorage backs with the saved settings. onUserClickFinishDialog checks the A/B
 * switch, the current unlimited state, the install age and the player level before asking
 * EnergyManager to start unlimited energy. The purchase counters grow through the onUserPurchase
 * methods and return to zero only in onNewDayBegun.
 */
package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.GainEnergyConfig;

public class GainEnergyManager {
    /**
     * Forwards every Storage call to Configuration.settingData, so the values read and written
     * here are the persisted settings shared with the rest of the game.
     */
    public static class SettingDataStorage implements Storage {
        @Override
        public long getInstallTime() {
            return Configuration.settingData.getInstallTime();
        }

        @Override
        public int getPlayerLevel() {
            return Configuration.settingData.getPlayerLevel();
        }

        @Override
        public long getLastUnlimitedEnergyStartTime() {
            return Configuration.settingData.getGainEnergyManagerData().lastUnlimitedEnergyStartTime;
        }

        @Override
        public void setLastUnlimitedEnergyStartTime(long lastUnlimitedEnergyStartTime) {
            Configuration.settingData.getGainEnergyManagerData().lastUnlimitedEnergyStartTime = lastUnlimitedEnergyStartTime;
        }

        @Override
        public int getAdPurchasesTime() {
            return Configuration.settingData.getGainEnergyManagerData().adPurchasesTime;
        }

        @Override
        public void setAdPurchasesTime(int adPurchasesTime) {
            Configuration.settingData.getGainEnergyManagerData().adPurchasesTime = adPurchasesTime;
        }

        @Override
        public int getDiamondPurchasesTime() {
            return Configuration.settingData.getGainEnergyManagerData().diamondPurchasesTime;
        }

        @Override
        public void setDiamondPurchasesTime(int diamondPurchasesTime) {
            Configuration.settingData.getGainEnergyManagerData().diamondPurchasesTime = diamondPurchasesTime;
        }

        /**
         * Saved block of this manager's state. lastUnlimitedEnergyStartTime starts at 0, so the 24
         * hour cooldown in onUserClickFinishDialog has already passed for a player who never got a
         * grant after the first day.
         */
        public static class Data {
            public long lastUnlimitedEnergyStartTime = 0;
            public int adPurchasesTime;
            public int diamondPurchasesTime;
        }
    }
    /**
     * Lets the package-private constructor take any backing for counters and times, not only the
     * saved settings.
     */
    interface Storage {
        long getInstallTime();
        int getPlayerLevel();
        long getLastUnlimitedEnergyStartTime();
        void setLastUnlimitedEnergyStartTime(long lastUnlimitedEnergyStartTime);

        int getAdPurchasesTime();
        void setAdPurchasesTime(int time);
        int getDiamondPurchasesTime();
        void setDiamondPurchasesTime(int time);
    }
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000). It is used both for the first-day window
     * after install and for the cooldown between grants.
     */
    private static final long DAY_DURATION = 86400000L;

    /**
     * Diamond price for each purchase of the day, indexed by how many diamond purchases were
     * already made today; it must hold at least one entry.
     */
    private final int[] diamondCost;
    private final int diamondGain;
    private final int maxAdTime;
    private final int adGain;
    private final int firstDayEnergyThreshold;
    private final int energyGuaranteeLevel;

    private final Storage storage;
    private final EnergyManager energyManager;
    private final ABTestManager abTestManager;

    GainEnergyManager(
            GainEnergyConfig config,
            Storage storage,
            EnergyManager energyManager,
            ABTestManager abTestManager){
        diamondCost = config.diamondCost;
        diamondGain = config.diamondGain;
        maxAdTime = config.maxAdTime;
        adGain = config.adGain;
        firstDayEnergyThreshold = config.firstDayEnergyThreshold;
        energyGuaranteeLevel = config.energyGuaranteeLevel;

        this.storage = storage;
        this.energyManager = energyManager;
        this.abTestManager = abTestManager;
    }

    public int getAdPurchaseAdGain() {
        return adGain;
    }

    public int getDiamondPurchaseDiamondCost() {
        // Today's purchase count picks the price and is clamped to the last entry. With costs {10,
        // 20, 30}, the fourth and later purchases (count 3 or more) all cost 30. Reading the price
        // does not count a purchase, so onUserPurchaseDiamond must be called after a purchase
        // succeeds.
        int cnt = storage.getDiamondPurchasesTime();
        if (cnt >= diamondCost.length){
            cnt = diamondCost.length - 1;
        }
        return diamondCost[cnt];
    }

    public void onUserPurchaseDiamond() {
        int cnt = storage.getDiamondPurchasesTime();
        storage.setDiamondPurchasesTime(cnt + 1);
    }

    public boolean isAdPurchaseAvailable() {
        // Ad purchases stay available while fewer than maxAdTime were made since the last
        // onNewDayBegun; a maxAdTime of 0 turns them off.
        return storage.getAdPurchasesTime() < maxAdTime;
    }

    public void onUserPurchaseAd() {
        int cnt = storage.getAdPurchasesTime();
        storage.setAdPurchasesTime(cnt + 1);
    }

    /**
     * Only the two purchase counters are reset here. lastUnlimitedEnergyStartTime is left alone,
     * so the free-grant cooldown keeps running across days.
     */
    public void onNewDayBegun(){
        storage.setAdPurchasesTime(0);
        storage.setDiamondPurchasesTime(0);
    }

    public int getDiamondPurchaseEnergyGain() {
        return diamondGain;
    }

    /**
     * Returns true only when this call started unlimited energy.
     */
    public boolean onUserClickFinishDialog(){
        if (!abTestManager.isEnergyEnabled()){
            Gdx.app.log("GainEnergyManager", "energy not enabled");
            return false;
        }

        if (energyManager.getUnlimitedEnergyLeftTime() >= 0){
            // already in unlimited energy state
            return false;
        }

        // Within 24 hours of install (boundary included), the grant depends only on current
        // energy: energy at or below firstDayEnergyThreshold starts it, and no start time is
        // recorded. Example: installed at 0 ms and granted at 23 h, a click at 25 h takes the
        // other branch and still sees a start time of 0, so a player below energyGuaranteeLevel
        // can get a second grant right away.
        long nowTime = TimeUtils.millis();
        if (nowTime - storage.getInstallTime() <= DAY_DURATION){
            // this is the first day
            // check energy
            if (energyManager.getCurrentEnergy() > firstDayEnergyThreshold){
                Gdx.app.log("GainEnergyManager", "first day, energy above threshold");
                return false;
            }

            Gdx.app.log("GainEnergyManager", "first day, start unlimited energy");
            energyManager.startUnlimitedEnergy();
            return true;
        }
        else {
            if (storage.getPlayerLevel() >= energyGuaranteeLevel){
                // player already passed the guarantee level, need to earn energy self
                Gdx.app.log("GainEnergyManager", "non first day, level higher than guarantee level");
                return false;
            }
            // A grant is refused while 24 hours or less have passed since the last recorded grant
            // after the first day.
            if (nowTime - storage.getLastUnlimitedEnergyStartTime() <= DAY_DURATION){
                // start unlimited energy before
                Gdx.app.log("GainEnergyManager", "non first day, last unlimited energy started in less than 24 hours");
                return false;
            }
            Gdx.app.log("GainEnergyManager", "non first day, start unlimited energy");
            energyManager.startUnlimitedEnergy();
            // Recording the time after starting is what makes the cooldown above apply to the next
            // click.
            storage.setLastUnlimitedEnergyStartTime(nowTime);
            return true;
        }
    }

    public int getDiamondPurchasesTime() {
        return storage.getDiamondPurchasesTime();
    }

    // =======================================================================================
    // FACTORY
    // =======================================================================================
    private static GainEnergyManager instance;

    /**
     * Loading made a new EnergyManager and read the config, so the manager is built again on
     * them.
     */
    public void onLoadCompleted() {
        // Builds the replacement from this object's storage and A/B manager, with the newly loaded
        // config and EnergyManager. Any code still holding the old reference keeps the old values.
        instance = new GainEnergyManager(Assets.instance.gainEnergyConfig, storage, EnergyManager.getInstance(), abTestManager);
    }
    /**
     * Builds the shared instance lazily on the first call, so Assets.instance must already hold
     * the gain energy config by then.
     */
    public static GainEnergyManager getInstance(){
        if (instance == null){
            instance = new GainEnergyManager(
                    Assets.instance.gainEnergyConfig,
                    new SettingDataStorage(),
                    EnergyManager.getInstance(),
                    ABTestManager.getInstance()
            );
        }
        return instance;
    }
}
