package com.brivolix.loader.beans;

/**
 * An offer of the supply shop: itemNum of itemId for price of priceItemId. Fields are CSV columns
 * of the same name.
 */
public class SupplyShopEntryBean {
    int id, itemId, itemNum, priceItemId, price, weight;

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemNum() {
        return itemNum;
    }

    public int getPriceItemId() {
        return priceItemId;
    }

    public int getPrice() {
        return price;
    }

    public int getWeight() {
        return weight;
    }
}
