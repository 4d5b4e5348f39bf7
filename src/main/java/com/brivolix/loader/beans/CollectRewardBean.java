/*
 * Read-only holder for a collection reward entry: an ID, a piece_need count and two int arrays,
 * with getters but no setters or constructor.
 */
package com.brivolix.loader.beans;

public class CollectRewardBean {
    int ID;
    int piece_need;
    int[] reward_type;
    int[] num;

    public int getID() {
        return ID;
    }
    public int getPiece_need() {
        return piece_need;
    }

    public int[] getReward_type() {
        return reward_type;
    }

    /**
     * Returns the stored array itself, so a caller's changes are seen by every other reader.
     */
    public int[] getNum() {
        return num;
    }
}
