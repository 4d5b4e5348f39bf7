package com.brivolix.loader.beans;

/**
 * The sign-in reward of one day; the fallback replaces item 1 when it cannot be obtained. Fields
 * are CSV columns of the same name.
 */
public class DailyRewardBean {
    int id, itemId1, num1, itemId2, num2, fallbackItemId, fallbackItemNum;

    public int getId() {
        return id;
    }

    public int getItemId1() {
        return itemId1;
    }

    public int getNum1() {
        return num1;
    }

    public int getItemId2() {
        return itemId2;
    }

    public int getNum2() {
        return num2;
    }

    public int getFallbackItemId() {
        return fallbackItemId;
    }

    public int getFallbackItemNum() {
        return fallbackItemNum;
    }
}
