/*
 * Read-only supply depot record with an id, a level and default and maximum coin counts, each a
 * private int that is 0 when unassigned.
 */
package com.brivolix.loader.beans;

public class SupplyDepotBean {
    private int id;
    private int level;
    private int default_coins;
    private int max_coins;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getDefaultCoins() {
        return default_coins;
    }

    public int getMaxCoins() {
        return max_coins;
    }
}
