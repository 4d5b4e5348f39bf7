/*
 * Holds one normal stage row as read-only values. The fields are package-private with no setters,
 * so only code in this package can fill them, and each getter returns its field unchanged.
 */
package com.brivolix.loader.beans;

/**
 * A normal stage: its unlock chain, costs, rewards and enemy strength. Fields are CSV columns of
 * the same name.
 */
public class LevelBean {
    /**
     * A field left unfilled keeps the Java default of 0, so a missing pre_id or pre_id2 reads as 0
     * rather than failing.
     */
    int id, pre_id, pre_id2, energyCost, coin_num_first, coin_num_commom, coinBoss_first, coinBoss_common, crystle_num, advertisePlane, revivefirst_coin, eventNum;
    float hpRatio;
    /**
     * These arrays stay null until filled, and their getters return the arrays themselves, so
     * callers must check for null and must not write into them.
     */
    int[] extraItemIds, extraItemCounts;
    String name;

    public int getId() {
        return id;
    }

    public int getPre_id() {
        return pre_id;
    }

    public int getPre_id2() {
        return pre_id2;
    }

    public int getEnergyCost() {
        return energyCost;
    }

    public int getCoin_num_first() {
        return coin_num_first;
    }

    public int getCoin_num_commom() {
        return coin_num_commom;
    }

    public int getCoinBoss_first() {
        return coinBoss_first;
    }

    public int getCoinBoss_common() {
        return coinBoss_common;
    }

    public int getCrystle_num() {
        return crystle_num;
    }

    public int getAdvertisePlane() {
        return advertisePlane;
    }

    public int getRevivefirst_coin() {
        return revivefirst_coin;
    }

    public int getEventNum() {
        return eventNum;
    }

    public float getHpRatio() {
        return hpRatio;
    }

    public int[] getExtraItemIds() {
        return extraItemIds;
    }

    public int[] getExtraItemCounts() {
        return extraItemCounts;
    }

    public String getName() {
        return name;
    }
}
