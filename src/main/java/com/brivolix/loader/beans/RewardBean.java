package com.brivolix.loader.beans;

/**
 * One entry of a reward group: between minNum and maxNum of itemId, drawn by weight. Fields are
 * CSV columns of the same name.
 */
public class RewardBean {
    int id, groupId, itemId, minNum, maxNum, weight, cardType, rewardNum;

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getMinNum() {
        return minNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public int getWeight() {
        return weight;
    }

    public int getCardType() {
        return cardType;
    }

    public int getRewardNum() {
        return rewardNum;
    }
}
