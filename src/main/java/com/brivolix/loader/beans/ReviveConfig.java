package com.brivolix.loader.beans;

/**
 * Revive prices and the booster granted, indexed by revive count (0 to 3), from game_config.json.
 */
public class ReviveConfig {
    int[] reviveDiamondNum;
    int[] reviveGoldNum;
    int[] reviveBoosterMax;
    int[] reviveBoosterNomax;

    public int[] getReviveDiamondNum() {
        return reviveDiamondNum;
    }

    public int[] getReviveGoldNum() {
        return reviveGoldNum;
    }

    public int[] getReviveBoosterMax() {
        return reviveBoosterMax;
    }

    public int[] getReviveBoosterNomax() {
        return reviveBoosterNomax;
    }
}
