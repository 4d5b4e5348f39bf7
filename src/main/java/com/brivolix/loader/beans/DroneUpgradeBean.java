package com.brivolix.loader.beans;

/**
 * One upgrade level of a drone (id = drone*100 + level) and the guns it fires. Fields are CSV
 * columns of the same name.
 */
public class DroneUpgradeBean {
    int id, level, show, item_id2, spend2;
    int[] item_id1, spend1, attack_id_group, location;
    float[] angle, speed_multiple, dmg_multiple;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getShow() {
        return show;
    }

    public int getItem_id2() {
        return item_id2;
    }

    public int getSpend2() {
        return spend2;
    }

    public int[] getItem_id1() {
        return item_id1;
    }

    public int[] getSpend1() {
        return spend1;
    }

    public int[] getAttack_id_group() {
        return attack_id_group;
    }

    public int[] getLocation() {
        return location;
    }

    public float[] getAngle() {
        return angle;
    }

    public float[] getSpeed_multiple() {
        return speed_multiple;
    }

    public float[] getDmg_multiple() {
        return dmg_multiple;
    }
}
