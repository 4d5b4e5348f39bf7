package com.brivolix.loader.beans;

/**
 * One place where an item type can be obtained, in display order. Fields are CSV columns of the
 * same name.
 */
public class ItemObtainSourceBean {
    int id, itemType, order, sourceId;
    String description, icon;

    public int getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public int getOrder() {
        return order;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
