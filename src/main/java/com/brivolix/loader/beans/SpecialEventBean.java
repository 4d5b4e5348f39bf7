package com.brivolix.loader.beans;

/**
 * A special event: time span, collect item and reward type. Fields are CSV columns of the same
 * name.
 */
public class SpecialEventBean {
    int id, type, collectItemId, loopStep, skin;
    int[] rewardType, unlockLevel;
    String startTime, endTime, description;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCollectItemId() {
        return collectItemId;
    }

    public int getLoopStep() {
        return loopStep;
    }

    public int getSkin() {
        return skin;
    }

    public int[] getRewardType() {
        return rewardType;
    }

    public int[] getUnlockLevel() {
        return unlockLevel;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }
}
