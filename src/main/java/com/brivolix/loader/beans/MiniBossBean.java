package com.brivolix.loader.beans;

/**
 * A mini boss: its skin and hit points. Fields are CSV columns of the same name.
 */
public class MiniBossBean {
    int id, skin, hp;

    public int getId() {
        return id;
    }

    public int getSkin() {
        return skin;
    }

    public int getHp() {
        return hp;
    }
}
