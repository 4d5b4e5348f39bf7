/*
 * Animates a picture trail by swapping its drawn region each frame, from a looping row of frames.
 */
package com.brivolix.objects.bulletTail;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Picture trail whose picture runs through a row of frames, frameDuration seconds each, looping.
 */
public class PicturesAniTrail extends PictureTrail {
    private TextureRegion[] regions;
    private float frameDuration = 0.1f;
    private float time;

    public void setRegions(TextureRegion[] regions) {
        this.regions = regions;
        // With an empty array the region stays null, and PictureTrail.draw then draws nothing.
        region = regions.length > 0 ? regions[0] : null;
    }

    public void setFrameDuration(float frameDuration) {
        this.frameDuration = frameDuration;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (regions != null && regions.length > 0) {
            // Time 0.55 with frameDuration 0.1 and four frames gives frame 5 % 4 = 1.
            region = regions[(int) (time / frameDuration) % regions.length];
        }
    }

    @Override
    public void reset() {
        super.reset();
        // A pooled trail has no picture until setRegions is called again.
        regions = null;
        region = null;
        time = 0;
    }
}
