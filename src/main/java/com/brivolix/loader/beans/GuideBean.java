package com.brivolix.loader.beans;

/**
 * A guide step and the text it shows. Fields are CSV columns of the same name.
 */
public class GuideBean {
    int id;
    String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
