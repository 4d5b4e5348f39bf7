package com.brivolix.loader.beans;

/**
 * A tip shown for a plane. Fields are CSV columns of the same name.
 */
public class PlaneTipBean {
    int id;
    String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
