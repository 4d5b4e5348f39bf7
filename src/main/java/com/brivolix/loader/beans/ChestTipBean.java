/*
 * Holds the item lines and rarities shown in a chest tip, up to three lines, each an item id array
 * with its own rarity. Getters return the stored arrays, not copies.
 */
package com.brivolix.loader.beans;

public class ChestTipBean {
    int id;
    int[] first_line_items;
    int[] second_line_items;
    int first_line_rarity;
    int second_line_rarity;

    /**
     * The third line is stored apart from the first two; the bean itself does nothing to check
     * that it is filled.
     */
    int[] third_line_items;
    int third_line_rarity;

    public int getId() {
        return id;
    }

    public int[] getFirstLineItems() {
        return first_line_items;
    }

    public int getFirstLineRarity() {
        return first_line_rarity;
    }

    public int[] getSecondLineItems() {
        return second_line_items;
    }

    public int getSecondLineRarity() {
        return second_line_rarity;
    }

    public int[] getThirdLineItems() {
        return third_line_items;
    }

    public int getThirdLineRarity() {
        return third_line_rarity;
    }
}
