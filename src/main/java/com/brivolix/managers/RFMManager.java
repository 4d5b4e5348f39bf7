/*
 * Sorts purchases into a code r * 100 + f * 10 + m and reports it to analytics only when it
 * differs from the saved one. create must run before getInstance returns an instance.
 * onGameStarted and onPurchaseMade both lead into check, which reads the count and amount from
 * PurchaseHistoryManager and the last purchase time from the saved setting data.
 */
package com.brivolix.managers;

import com.brivolix.assets.Configuration;

/**
 * Sorts the player by recency, frequency and monetary value of purchases, and reports the class
 * to analytics whenever it changes. Each value is a bucket from 0 (never bought) to 3.
 */
public class RFMManager {
    private static final long DAY = 24L * 3600 * 1000;
    private static RFMManager instance;
    private final PurchaseHistoryManager purchaseHistoryManager;
    private final DDNAManager ddnaManager;

    private RFMManager(PurchaseHistoryManager purchaseHistoryManager, DDNAManager ddnaManager) {
        this.purchaseHistoryManager = purchaseHistoryManager;
        this.ddnaManager = ddnaManager;
    }

    public static void create(PurchaseHistoryManager purchaseHistoryManager, DDNAManager ddnaManager) {
        instance = new RFMManager(purchaseHistoryManager, ddnaManager);
    }

    public static RFMManager getInstance() {
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getRFMData();
    }

    public void onGameStarted() {
        check();
    }

    public void onPurchaseMade() {
        // The time is set before check, so a new purchase falls in recency bucket 1.
        data().lastPurchaseTime = System.currentTimeMillis();
        check();
    }

    private void check() {
        int count = purchaseHistoryManager.getTotalPurchaseTime();
        float amount = purchaseHistoryManager.getTotalPurchaseAmount();
        long since = System.currentTimeMillis() - data().lastPurchaseTime;
        // Example: a last purchase 10 days ago, count 3 and amount 20 give r 2, f 2, m 2, type
        // 222.
        int r = count == 0 ? 0 : since <= 7 * DAY ? 1 : since <= 30 * DAY ? 2 : 3;
        int f = count == 0 ? 0 : count == 1 ? 1 : count < 5 ? 2 : 3;
        int m = count == 0 ? 0 : amount < 10 ? 1 : amount < 50 ? 2 : 3;
        int type = r * 100 + f * 10 + m;
        if (type != data().rfmType) {
            data().rfmType = type;
            ddnaManager.onRFMTypeChanged(r, f, m, type);
            // Saving only on change lets the next start compare against the last reported code.
            Configuration.saveData();
        }
    }

    public static class SettingDataStorage {
        public static class Data {
            public long lastPurchaseTime;
            /** r * 100 + f * 10 + m; -1 before the first check. */
            public int rfmType = -1;
        }
    }
}
