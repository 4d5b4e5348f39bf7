/*
 * Holds a spin entry's id and three int arrays for item ids, counts and rates, reached through
 * getters.
 */
package com.brivolix.loader.beans;

public class SpinBean {
    int id;
    int[] item_id;
    int[] item_count;
    int[] item_rate;

    public int getId() {
        return id;
    }

    /**
     * The array comes back by reference, not copied.
     */
    public int[] getItemCount() {
        return item_count;
    }

    public int[] getItemId() {
        return item_id;
    }

    public int[] getItemRate() {
        return item_rate;
    }
}
