package com.brivolix.loader.beans;

/**
 * A slot of the supply shop, filled from its entry ids, open from unlockLevel. Fields are CSV
 * columns of the same name.
 */
public class SupplyShopSlotBean {
    int id, unlockLevel;
    int[] entryIds;

    public int getId() {
        return id;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public int[] getEntryIds() {
        return entryIds;
    }
}
