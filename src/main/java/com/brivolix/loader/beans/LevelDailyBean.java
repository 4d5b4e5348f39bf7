package com.brivolix.loader.beans;

/**
 * A daily stage: difficulty, entrance ticket, costs and enemy strength. Fields are CSV columns of
 * the same name.
 */
public class LevelDailyBean {
    int id, difficulty, energyCost, eventNum, reviveFirstCoin, reviveFirstDiamond, stageType, ticketId;
    float hpRatio;
    String name;
    // Reward item ids, their counts on a win (scaled by the ally HP left) and their progress bonus
    // counts (one per survived time stop, at most this many), read by the same index.
    int[] bonusType, bonusNum, progressBonus;

    public int getId() {
        return id;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getEnergyCost() {
        return energyCost;
    }

    public int getEventNum() {
        return eventNum;
    }

    public int getReviveFirstCoin() {
        return reviveFirstCoin;
    }

    public int getReviveFirstDiamond() {
        return reviveFirstDiamond;
    }

    public int getStageType() {
        return stageType;
    }

    public int getTicketId() {
        return ticketId;
    }

    public float getHpRatio() {
        return hpRatio;
    }

    public String getName() {
        return name;
    }

    public int[] getBonusType() {
        return bonusType;
    }

    public int[] getBonusNum() {
        return bonusNum;
    }

    public int[] getProgressBonus() {
        return progressBonus;
    }
}
