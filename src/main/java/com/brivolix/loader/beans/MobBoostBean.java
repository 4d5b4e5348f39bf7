/*
 * Holds a string id and four float values that are reached only through getters; nothing in the
 * class assigns them.
 */
package com.brivolix.loader.beans;

public class MobBoostBean {
    String id;
    float up;
    float max;
    float spaceship;
    float pro;

    public String getId() {
        return id;
    }

    public float getUp() {
        return up;
    }

    public float getMax() {
        return max;
    }

    public float getSpaceship() {
        return spaceship;
    }

    public float getPro() {
        return pro;
    }
}
