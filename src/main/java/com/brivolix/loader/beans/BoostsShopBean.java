package com.brivolix.loader.beans;

/**
 * A boost sold before a daily stage. Fields are CSV columns of the same name.
 */
public class BoostsShopBean {
    int id, itemId1, num1, price;
    String description;

    public int getId() {
        return id;
    }

    public int getItemId1() {
        return itemId1;
    }

    public int getNum1() {
        return num1;
    }

    public int getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
