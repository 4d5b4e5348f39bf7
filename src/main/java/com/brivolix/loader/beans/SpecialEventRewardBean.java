package com.brivolix.loader.beans;

/**
 * A reward step of a special event, reached at itemCnt collected items. Fields are CSV columns of
 * the same name.
 */
public class SpecialEventRewardBean {
    int id, type, showType, itemCnt, loopStep, rewardItemId, rewardCnt, fallbackRewardId, fallbackRewardCnt;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getShowType() {
        return showType;
    }

    public int getItemCnt() {
        return itemCnt;
    }

    public int getLoopStep() {
        return loopStep;
    }

    public int getRewardItemId() {
        return rewardItemId;
    }

    public int getRewardCnt() {
        return rewardCnt;
    }

    public int getFallbackRewardId() {
        return fallbackRewardId;
    }

    public int getFallbackRewardCnt() {
        return fallbackRewardCnt;
    }
}
