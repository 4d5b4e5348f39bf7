package com.brivolix.loader.beans;

/**
 * A plane skin (id = 1000 + plane*10 + skin) and what unlocking it costs. Fields are CSV columns
 * of the same name.
 */
public class SkinBean {
    int id, item_id, spend;
    String name;

    public int getId() {
        return id;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getSpend() {
        return spend;
    }

    public String getName() {
        return name;
    }
}
