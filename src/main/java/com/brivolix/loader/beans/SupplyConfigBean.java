/*
 * Holds supply settings: a float convert_ratio and three int limits. The fields are private and
 * have no setters, so the getters return 0 unless something outside the shown code assigns them.
 */
package com.brivolix.loader.beans;

public class SupplyConfigBean {
    private float convert_ratio;
    private int max_cooldown;
    private int days_before;
    private int unlock_level;

    public float getConvertRatio() {
        return convert_ratio;
    }

    public int getMaxCooldown() {
        return max_cooldown;
    }

    public int getDaysBefore() {
        return days_before;

    }

    public int getUnlockLevel() {
        return unlock_level;
    }
}
