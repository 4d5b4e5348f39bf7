/*
 * Holds one daily ad reward entry: daily limit, needed views, type, and three arrays of item ids,
 * amounts and weights. All fields are read only through getters returning the stored values.
 */
package com.brivolix.loader.beans;

public class DailyAdsRewardBean {
    int id;
    int daily_times;
    int reward_needed_times;

    int[] item_ids;
    int[] item_nums;

    int type;

    int[] item_weights;

    public int getId() {
        return id;
    }

    public int[] getItemIds() {
        return item_ids;
    }

    public int[] getItemNums() {
        return item_nums;
    }

    public int getType() {
        return type;
    }

    public int[] getItemWeights() {
        return item_weights;
    }

    public int getDailyTimes() {
        return daily_times;
    }

    public int getRewardNeededTimes() {
        return reward_needed_times;
    }
}
