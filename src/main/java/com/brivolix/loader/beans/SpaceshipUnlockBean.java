/*
 * Holds one plane unlock row as read-only values. The fields are package-private with no setters,
 * so only code in this package can fill them, and each getter returns its field unchanged.
 */
package com.brivolix.loader.beans;

/**
 * A plane: how it is unlocked and its upgrade limits. Fields are CSV columns of the same name.
 */
public class SpaceshipUnlockBean {
    int id, spaceship_id, grade, piecesPropId, skuId, stage, type1max, type2max;
    /**
     * These arrays stay null until filled and are returned without copying, so callers share them
     * and should not write into them.
     */
    int[] item_id, spend;
    float cash;
    String name;

    public int getId() {
        return id;
    }

    public int getSpaceship_id() {
        return spaceship_id;
    }

    public int getGrade() {
        return grade;
    }

    public int getPiecesPropId() {
        return piecesPropId;
    }

    public int getSkuId() {
        return skuId;
    }

    public int getStage() {
        return stage;
    }

    public int getType1max() {
        return type1max;
    }

    public int getType2max() {
        return type2max;
    }

    public int[] getItem_id() {
        return item_id;
    }

    public int[] getSpend() {
        return spend;
    }

    public float getCash() {
        return cash;
    }

    public String getName() {
        return name;
    }
}
