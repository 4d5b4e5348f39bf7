package com.brivolix.unityUtils;

/**
 * One scrolling layer drawn over the stage's background.
 */
public class BackgroundBean {
    private String image;       // region name in the background atlas
    private float speed;        // scroll speed, units per second

    public String getImage() {
        return image;
    }

    public float getSpeed() {
        return speed;
    }
}
