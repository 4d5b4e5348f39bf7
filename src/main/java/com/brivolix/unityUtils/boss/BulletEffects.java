/*
 * Data for one skill's bullet effects, filled by WaveBeanLoader through reflection from the
 * implicit no-argument constructor. Its non-static fields are read in name order, so renaming,
 * adding or removing a field changes the byte layout the wave file must have.
 */
package com.brivolix.unityUtils.boss;

/**
 * Extra behaviour of an enemy bullet: splitting, turning, scaling and bouncing.
 */
public class BulletEffects {
    /**
     * Each boolean is read as one byte and each int or float as four big-endian bytes, with no
     * null flag, since all are primitives.
     */
    private boolean splitEnabled;
    private float fromAngle;
    private float toAngle;
    private float splitedBulletSpeed;
    private int splitedBulletCount;
    private int splitedBulletSkinId;
    private boolean rotationEnabled;
    private float rotationSpeed;
    private boolean scaleEnabled;
    private float fromScale;
    private float toScale;
    private float scaleSpeed;
    /**
     * Being first by name, bounceEnabled is this bean's first value after its non-null flag, and
     * bounceTimes comes next.
     */
    private boolean bounceEnabled;
    private int bounceTimes;

    public boolean isSplitEnabled() {
        return splitEnabled;
    }

    public float getFromAngle() {
        return fromAngle;
    }

    public float getToAngle() {
        return toAngle;
    }

    public float getSplitedBulletSpeed() {
        return splitedBulletSpeed;
    }

    public int getSplitedBulletCount() {
        return splitedBulletCount;
    }

    public int getSplitedBulletSkinId() {
        return splitedBulletSkinId;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public float getFromScale() {
        return fromScale;
    }

    public float getToScale() {
        return toScale;
    }

    public float getScaleSpeed() {
        return scaleSpeed;
    }

    public boolean isBounceEnabled() {
        return bounceEnabled;
    }

    public int getBounceTimes() {
        return bounceTimes;
    }
}
