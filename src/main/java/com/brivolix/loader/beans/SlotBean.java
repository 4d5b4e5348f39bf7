/*
 * Read-only slot entry holding an id, a group array, an item id, an int value, a float weight and
 * a cpmin/cpmax pair. All fields are private with no setters.
 */
package com.brivolix.loader.beans;

public class SlotBean {
    private int id;
    private int[] group;
    private int item_id;
    private int value;
    private float weight;

    public int getId() {
        return id;
    }

    /**
     * Returns the group array by reference, not a copy.
     */
    public int[] getGroup() {
        return group;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getValue() {
        return value;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * These fields are declared after the getters but are ordinary private ints, 0 when
     * unassigned.
     */
    private int cpmin;
    private int cpmax;

    public int getCpmin() {
        return cpmin;
    }

    public int getCpmax() {
        return cpmax;
    }
}
