/*
 * Read-only description of a shop entry: numeric ids and types, a float price, three int arrays,
 * two flags and an icon string. The fields are package-private and have no setters, so only code
 * in the same package can assign them directly.
 */
package com.brivolix.loader.beans;

public class ShopBean {
    int id;
    int type;
    int spend_type;
    float price;
    int[] item_id;
    int[] item_num;
    int[] reset_cycle;
    boolean ad_free;
    String icon_address;
    boolean one_time;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSpend_type() {
        return spend_type;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Each array getter returns the field's own reference, which may be null if the field was
     * never assigned.
     */
    public int[] getItem_id() {
        return item_id;
    }

    public int[] getItem_num() {
        return item_num;
    }

    public int[] getReset_cycle() {
        return reset_cycle;
    }

    /**
     * Primitive boolean fields are false until assigned, so an entry without a value reads as not
     * ad-free.
     */
    public boolean isAd_free() {
        return ad_free;
    }

    public String getIcon_address() {
        return icon_address;
    }

    /**
     * Reads the one_time field under a camel-case name, unlike the other getters in this class.
     */
    public boolean isOneTime() {
        return one_time;
    }
}
