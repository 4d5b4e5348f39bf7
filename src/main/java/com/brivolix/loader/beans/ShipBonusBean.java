package com.brivolix.loader.beans;

/**
 * A damage bonus in percent for a plane in the daily stage levelId. Fields are CSV columns of the
 * same name.
 */
public class ShipBonusBean {
    int id, levelId, planeId, dpsUp;

    public int getId() {
        return id;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getPlaneId() {
        return planeId;
    }

    public int getDpsUp() {
        return dpsUp;
    }
}
