package com.brivolix.loader.beans;

/**
 * An item: its type (0 resources, 1 consumables, 2 unlockables, 3 skin pieces, 5 event collect),
 * name and icons. Fields are CSV columns of the same name.
 */
public class ItemBean {
    int item_id, type;
    String name, icon_address, big_icon_address;

    public int getItem_id() {
        return item_id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon_address(boolean big) {
        return big ? big_icon_address : icon_address;
    }
}
