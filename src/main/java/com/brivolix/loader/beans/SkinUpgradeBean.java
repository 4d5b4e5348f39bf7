package com.brivolix.loader.beans;

/**
 * One level of a skin (id = skin*100 + level): cost, damage shown and multiplier. Fields are CSV
 * columns of the same name.
 */
public class SkinUpgradeBean {
    int id;
    int[] itemId, spend;
    float stronger;
    String show;

    public int getId() {
        return id;
    }

    public int[] getItemId() {
        return itemId;
    }

    public int[] getSpend() {
        return spend;
    }

    public float getStronger() {
        return stronger;
    }

    public String getShow() {
        return show;
    }
}
