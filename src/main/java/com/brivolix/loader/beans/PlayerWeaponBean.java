package com.brivolix.loader.beans;

/**
 * The guns of a plane weapon (id = ((subType*100 + plane)*10 + skin)*100 + level). Fields are CSV
 * columns of the same name.
 */
public class PlayerWeaponBean {
    int id;
    int[] soundIds, attack_id_group, location;
    float[] angle, speed_multiple, dmg_multiple;

    public int getId() {
        return id;
    }

    public int[] getSoundIds() {
        return soundIds;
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
