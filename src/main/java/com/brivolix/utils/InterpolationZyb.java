package com.brivolix.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

/**
 * Interpolations of the game beside the stock ones of libGDX.
 */
public class InterpolationZyb {
    /** Like swingOut, but with a smaller overshoot, so a wheel settles softly. */
    public static final Interpolation swingOutSlow = new Interpolation.SwingOut(1f);

    /**
     * A dive that goes past its target and comes back to it: factor 0 is linear, larger factors
     * overshoot more (factor 0.5 goes about 10% past the target).
     */
    public static Interpolation getDive(final float factor) {
        return new Interpolation() {
            @Override
            public float apply(float a) {
                return a + factor * MathUtils.sin(a * MathUtils.PI);
            }
        };
    }
}
