package com.brivolix.loader.beans;

/**
 * A sale pack: its items, prices, texts, how many hours it runs and the stage that unlocks it.
 * Fields are CSV columns of the same name.
 */
public class SaleBean {
    int id, type, duration, unlockStage;
    boolean noAd;
    int[] itemId, itemNum;
    String price, originalPrice, discountText;
    String[] iconAddress;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getUnlockStage() {
        return unlockStage;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public int[] getItemId() {
        return itemId;
    }

    public int[] getItemNum() {
        return itemNum;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getDiscountText() {
        return discountText;
    }

    public String[] getIconAddress() {
        return iconAddress;
    }
}
