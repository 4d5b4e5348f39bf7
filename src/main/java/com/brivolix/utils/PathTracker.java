package com.brivolix.utils;

import com.badlogic.gdx.math.Interpolation;

/**
 * Moves a point along a polyline (flat x, y list) at a constant speed. In LOOP mode it starts
 * over at the first point when it reaches the last one and tells the listener; in ONCE mode it
 * stops at the last point and isEnded() becomes true.
 */
public class PathTracker {
    public static final int ONCE = 0;
    public static final int LOOP = 1;

    public interface Listener {
        void onLoopStarted();
    }

    private final Listener listener;
    private final float[] path;
    /** Length of the path from its start up to each point. */
    private final float[] lengths;
    private final float duration;
    private final boolean loop;
    private final Interpolation interpolation;
    private float time;
    private float x;
    private float y;
    private boolean ended;

    /**
     * @param listener      told when a loop starts over, may be null
     * @param mode          ONCE or LOOP
     * @param interpolation eases the progress of each run, null for constant speed
     */
    public PathTracker(Listener listener, float[] path, float speed, int mode, Interpolation interpolation) {
        this.listener = listener;
        this.path = path;
        this.loop = mode == LOOP;
        this.interpolation = interpolation;
        lengths = new float[path.length / 2];
        for (int i = 1; i < lengths.length; i++) {
            float dx = path[i * 2] - path[i * 2 - 2];
            float dy = path[i * 2 + 1] - path[i * 2 - 1];
            lengths[i] = lengths[i - 1] + (float) Math.sqrt(dx * dx + dy * dy);
        }
        duration = lengths[lengths.length - 1] / speed;
        x = path[0];
        y = path[1];
    }

    public void updatePosition(float delta) {
        if (ended) {
            return;
        }
        time += delta;
        if (time >= duration) {
            if (loop) {
                time = duration > 0 ? time % duration : 0;
                if (listener != null) {
                    listener.onLoopStarted();
                }
            } else {
                time = duration;
                ended = true;
            }
        }
        float progress = duration > 0 ? time / duration : 1;
        if (interpolation != null) {
            progress = interpolation.apply(progress);
        }
        locate(progress * lengths[lengths.length - 1]);
    }

    private void locate(float distance) {
        // first point whose length is not below the distance
        int low = 1, high = lengths.length - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (lengths[mid] < distance) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        if (low >= lengths.length) {
            x = path[0];
            y = path[1];
            return;
        }
        float segment = lengths[low] - lengths[low - 1];
        float t = segment > 0 ? (distance - lengths[low - 1]) / segment : 1;
        x = path[low * 2 - 2] + (path[low * 2] - path[low * 2 - 2]) * t;
        y = path[low * 2 - 1] + (path[low * 2 + 1] - path[low * 2 - 1]) * t;
    }

    public float getPositionX() {
        return x;
    }

    public float getPositionY() {
        return y;
    }

    public boolean isEnded() {
        return ended;
    }
}
