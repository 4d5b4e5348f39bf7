package com.brivolix.loader.beans;

/**
 * One upgrade step of a plane (id = plane*1000 + type*100 + level). Fields are CSV columns of the
 * same name.
 */
public class SpaceshipUpgradeBean {
    int id, type, level, show, unlockStage;
    int[] item_id, spend;
    float cp, stronger;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getShow() {
        return show;
    }

    public int getUnlockStage() {
        return unlockStage;
    }

    public int[] getItem_id() {
        return item_id;
    }

    public int[] getSpend() {
        return spend;
    }

    public float getCp() {
        return cp;
    }

    public float getStronger() {
        return stronger;
    }
}
