/*
 * Holds one chest reward group: three arrays of item ids, counts and weights plus a rarity, read
 * only through getters that return the stored arrays themselves.
 */
package com.brivolix.loader.beans;

public class ChestRewardBean {

    int id;
    int[] item_ids;
    int[] item_counts;
    int[] item_weights;
    int rarity;

    public int getId() {
        return id;
    }

    public int[] getItemIds() {
        return item_ids;
    }

    public int[] getItemCounts() {
        return item_counts;
    }

    public int[] getItemWeights() {
        return item_weights;
    }

    public int getRarity() {
        return rarity;
    }
}
