package com.brivolix.game;

/**
 * Slows the battle (the game runs at SLOW_RATIO of real time) while the slow motion boost is on
 * and the player asks for it, for MAX_TIME seconds in all; the guide may slow the game without
 * the boost and without the time limit. The ratio eases over TRANSITION seconds.
 */
public class SlowMotionManager {
    public static final float SLOW_RATIO = 0.3f;
    public static final float MAX_TIME = 10f;
    private static final float TRANSITION = 0.2f;

    private final boolean enabled;
    private boolean slowing;
    private boolean guide;
    private float ratio = 1f;
    private float leftTime = MAX_TIME;

    public SlowMotionManager(boolean enabled) {
        this.enabled = enabled;
    }

    public void startSlowMotion() {
        if (guide || (enabled && leftTime > 0)) {
            slowing = true;
        }
    }

    public void stopSlowMotion() {
        slowing = false;
        guide = false;
    }

    /** The next start is the guide's: no boost needed and no time used. */
    public void setGuideSlowInfo() {
        guide = true;
    }

    /** delta is real time. */
    public void act(float delta) {
        if (slowing && !guide) {
            leftTime = Math.max(0, leftTime - delta);
            if (leftTime == 0) slowing = false;
        }
        float step = (1f - SLOW_RATIO) * delta / TRANSITION;
        ratio = slowing ? Math.max(SLOW_RATIO, ratio - step) : Math.min(1f, ratio + step);
    }

    public float getSlowRatio() {
        return ratio;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Seconds of slow motion left of MAX_TIME. */
    public float getLeftTime() {
        return leftTime;
    }
}
