/*
 * Holds one boss stage row as read-only values. The fields are package-private with no setters, so
 * only code in this package can fill them, and each getter returns its field unchanged.
 */
package com.brivolix.loader.beans;

/**
 * A boss stage (id = boss*100 + difficulty): unlock chain, costs, drops and rewards. Fields are
 * CSV columns of the same name.
 */
public class LevelBossBean {
    int id, prestage_id, prestage_id2, shipId, energyCost, coinBoss_first, coinBoss_common, crystal_limit, skinItemId, skinLimit, revive_coin, allClearRewardId, allClearRewardNum, eventNum;
    /**
     * Floats that are never filled read as 0.0f.
     */
    float hpRatio, skinPro;
    /**
     * These arrays stay null until filled. Their getters return the arrays themselves rather than
     * copies, so a write through any getter changes this bean for every reader.
     */
    int[] skin_id, extraItemIds, extraItemCounts;
    /**
     * Returned by getCrystal_pro() as the same array, so it is shared in the same way.
     */
    float[] crystal_pro;
    /**
     * num is kept as text, so callers that need a number must parse it themselves.
     */
    String name, num;

    public int getId() {
        return id;
    }

    public int getPrestage_id() {
        return prestage_id;
    }

    public int getPrestage_id2() {
        return prestage_id2;
    }

    public int getShipId() {
        return shipId;
    }

    public int getEnergyCost() {
        return energyCost;
    }

    public int getCoinBoss_first() {
        return coinBoss_first;
    }

    public int getCoinBoss_common() {
        return coinBoss_common;
    }

    public int getCrystal_limit() {
        return crystal_limit;
    }

    public int getSkinItemId() {
        return skinItemId;
    }

    public int getSkinLimit() {
        return skinLimit;
    }

    public int getRevive_coin() {
        return revive_coin;
    }

    public int getAllClearRewardId() {
        return allClearRewardId;
    }

    public int getAllClearRewardNum() {
        return allClearRewardNum;
    }

    public int getEventNum() {
        return eventNum;
    }

    public float getHpRatio() {
        return hpRatio;
    }

    public float getSkinPro() {
        return skinPro;
    }

    public int[] getSkin_id() {
        return skin_id;
    }

    public int[] getExtraItemIds() {
        return extraItemIds;
    }

    public int[] getExtraItemCounts() {
        return extraItemCounts;
    }

    public float[] getCrystal_pro() {
        return crystal_pro;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
