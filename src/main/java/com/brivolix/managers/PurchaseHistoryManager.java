/*
 * Keeps a saved, time-ordered log of purchases and derives spending figures from it.
 * onPurchaseMade appends an entry stamped with WebTime. The query methods turn purchase ids into
 * prices through each id's index in PurchaseConstant.GOOD_ID and skip ids not listed there.
 * getTotalPurchaseTime counts every entry, including unknown ids.
 */
package com.brivolix.managers;

import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.PurchaseConstant;
import com.brivolix.utils.WebTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseHistoryManager {
    /**
     * One purchase: its server time in milliseconds and the purchased good id.
     */
    static class PurchaseHistory{
        long timestamp;
        int id;
    }

    public static class SettingDataStorage implements Storage{
        public static class Data{
            public ArrayList<PurchaseHistory> purchaseHistories = new ArrayList<>();
        }
        @Override
        public void addPurchaseHistory(PurchaseHistory history) {
            Configuration.settingData.getPurchaseManagerData().purchaseHistories.add(history);
        }

        @Override
        public List<PurchaseHistory> getPurchaseHistory() {
            return Configuration.settingData.getPurchaseManagerData().purchaseHistories;
        }
    }
    interface Storage{
        void addPurchaseHistory(PurchaseHistory pch);
        List<PurchaseHistory> getPurchaseHistory();
    }

    /**
     * Reused for day arithmetic in the device's default time zone.
     */
    private final Calendar mCalendar;
    private final Storage mStorage;
    private final IntIntMap mPurchaseIdToIndex;

    // =======================================================================================
    // FACTORY
    // =======================================================================================
    private static PurchaseHistoryManager instance;
    public static PurchaseHistoryManager getInstance(){
        if (instance == null){
            instance = new PurchaseHistoryManager(new SettingDataStorage());
        }
        return instance;
    }

    // =======================================================================================
    // METHOD
    // =======================================================================================
    PurchaseHistoryManager(Storage storage){
        mStorage = storage;
        mCalendar = Calendar.getInstance();
        // Maps each good id to its position, so prices are looked up in PurchaseConstant.PRICE by
        // the same index; a repeated id keeps its last position.
        mPurchaseIdToIndex = new IntIntMap(PurchaseConstant.GOOD_ID.length);
        int[] ids = PurchaseConstant.GOOD_ID;
        for (int i = 0; i < ids.length; ++i){
            mPurchaseIdToIndex.put(ids[i], i);
        }
    }

    public void onPurchaseMade(int id){
        long time = WebTime.getNowTime();
        PurchaseHistory purchaseHistory = new PurchaseHistory();
        purchaseHistory.timestamp = time;
        purchaseHistory.id = id;
        mStorage.addPurchaseHistory(purchaseHistory);
    }

    public float getLastNDaysAveragePurchase(int num){
        List<PurchaseHistory> histories = mStorage.getPurchaseHistory();
        mCalendar.setTimeInMillis(WebTime.getNowTime());
        int year = mCalendar.get(Calendar.YEAR);
        int day = mCalendar.get(Calendar.DAY_OF_YEAR);
        int counter = 0;
        float amount = 0;
        // Walks back from the newest entry and stops at the first one outside the window, which
        // relies on entries being appended in time order as onPurchaseMade does. An entry counts
        // if its date plus num days is today or later. Example: with num 7 on day 100, a purchase
        // on day 93 lands on 100 and counts, while one on day 92 lands on 99 and ends the loop, so
        // the window covers num + 1 calendar days.
        for (int i = histories.size() - 1; i >= 0; --i){
            PurchaseHistory history = histories.get(i);
            mCalendar.setTimeInMillis(history.timestamp);
            mCalendar.add(Calendar.DAY_OF_YEAR, num);
            if (mCalendar.get(Calendar.YEAR) < year ||
                    mCalendar.get(Calendar.YEAR) == year && mCalendar.get(Calendar.DAY_OF_YEAR) < day){
                // no more data
                break;
            }
            int ind = mPurchaseIdToIndex.get(history.id, -1);
            if (ind != -1){
                float price = PurchaseConstant.PRICE[ind];
                counter++;
                amount += price;
            }
        }
        // The result is the mean price per counted purchase, not per day. When no known purchases
        // fall in the window, it returns 0 rather than dividing by zero.
        if (counter == 0){
            return 0;
        }
        else {
            return amount / counter;
        }
    }

    public int getTotalPurchaseTime(){
        List<PurchaseHistory> histories = mStorage.getPurchaseHistory();
        return histories.size();
    }

    public float getTotalPurchaseAmount(){
        List<PurchaseHistory> histories = mStorage.getPurchaseHistory();
        float amount = 0;
        for (PurchaseHistory history: histories){
            int ind = mPurchaseIdToIndex.get(history.id, -1);
            if (ind != -1){
                amount += PurchaseConstant.PRICE[ind];
            }
        }
        return amount;
    }
}
