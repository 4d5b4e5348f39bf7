/*
 * Holds one mission duty's id, target and reward item. Only the reward item id and amount have
 * setters, so id and target stay as first filled while the reward can be rewritten.
 */
package com.brivolix.loader.beans;

public class MissionDutyBean {
    int id;
    int target;
    int item_id;
    int item_num;

    public int getId() {
        return id;
    }
    public int getTarget() {
        return target;
    }
    public int getItem_id() {
        return item_id;
    }
    public int getItem_num() {
        return item_num;
    }

    public void setItem_num(int item_num) {
        this.item_num = item_num;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }
}
