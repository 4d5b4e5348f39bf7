/*
 * Holds one row of drone unlock data as read-only values. The fields are package-private with no
 * setters, so only code in this package can fill them, and each getter returns its field as it is.
 */
package com.brivolix.loader.beans;

/**
 * What a drone costs to unlock and how its combat power grows. Fields are CSV columns of the same
 * name.
 */
public class DroneUnlockBean {
    int id, drone_id, drone_type, bottomPane_type, grade, cp, item_id2, spend2, upgradeMax;
    float cp_ratio;
    /**
     * The array getters hand out these arrays themselves, not copies, so a caller that writes into
     * one changes the values every other reader of this bean sees.
     */
    int[] item_id1, spend1, evolve_cp;
    String name;

    public int getId() {
        return id;
    }

    public int getDrone_id() {
        return drone_id;
    }

    public int getDrone_type() {
        return drone_type;
    }

    public int getBottomPane_type() {
        return bottomPane_type;
    }

    public int getGrade() {
        return grade;
    }

    public int getCp() {
        return cp;
    }

    public int getItem_id2() {
        return item_id2;
    }

    public int getSpend2() {
        return spend2;
    }

    public int getUpgradeMax() {
        return upgradeMax;
    }

    public float getCp_ratio() {
        return cp_ratio;
    }

    public int[] getItem_id1() {
        return item_id1;
    }

    public int[] getSpend1() {
        return spend1;
    }

    public int[] getEvolve_cp() {
        return evolve_cp;
    }

    public String getName() {
        return name;
    }
}
