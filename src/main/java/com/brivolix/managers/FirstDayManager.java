/*
 * Each purchase reported while the install time lies at most a day back adds its amount and one
 * count to the saved totals, which are written out at once; later purchases leave the totals
 * unchanged.
 */
package com.brivolix.managers;

import com.brivolix.assets.Configuration;

/**
 * Sums what the player spends in the first 24 hours after install.
 */
public class FirstDayManager {
    private static final long DAY = 24L * 3600 * 1000;
    private static FirstDayManager instance;

    public static FirstDayManager getInstance() {
        if (instance == null) {
            instance = new FirstDayManager();
        }
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getFirstDayData();
    }

    public void onPurchaseMade(float money) {
        // The bound is inclusive, so a purchase exactly 86,400,000 ms after install still counts.
        if (System.currentTimeMillis() - Configuration.settingData.getInstallTime() <= DAY) {
            data().purchaseAmount += money;
            data().purchaseCount++;
            Configuration.saveData();
        }
    }

    public static class SettingDataStorage {
        public static class Data {
            public float purchaseAmount;
            public int purchaseCount;
        }
    }
}
