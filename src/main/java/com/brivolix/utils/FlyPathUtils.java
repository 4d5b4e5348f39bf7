package com.brivolix.utils;

import com.badlogic.gdx.math.Vector2;

/**
 * Flight paths as flat x, y lists: a smooth path through given points, its length, and the
 * point reached after flying along it for some time.
 */
public class FlyPathUtils {
    /** Points sampled between two given points. */
    private static final int SEGMENT_STEPS = 16;
    private static final Vector2 target = new Vector2();

    /**
     * A natural cubic spline through the points (x and y each as a function of the point index),
     * sampled into a polyline that passes every given point.
     */
    public static float[] cubicSplineInterpolation(float[] points) {
        int n = points.length / 2;
        if (n < 3) {
            return points.clone();
        }
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = points[i * 2];
            ys[i] = points[i * 2 + 1];
        }
        float[] mx = secondDerivatives(xs);
        float[] my = secondDerivatives(ys);
        float[] result = new float[((n - 1) * SEGMENT_STEPS + 1) * 2];
        int k = 0;
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < SEGMENT_STEPS; j++) {
                float t = (float) j / SEGMENT_STEPS;
                result[k++] = splineValue(xs, mx, i, t);
                result[k++] = splineValue(ys, my, i, t);
            }
        }
        result[k++] = xs[n - 1];
        result[k] = ys[n - 1];
        return result;
    }

    /**
     * Second derivatives of the natural spline with unit spacing: m[i-1] + 4 m[i] + m[i+1] =
     * 6 (v[i-1] - 2 v[i] + v[i+1]), m at both ends 0, solved by the Thomas algorithm.
     */
    private static float[] secondDerivatives(float[] v) {
        int n = v.length;
        float[] m = new float[n];
        float[] c = new float[n];
        float[] d = new float[n];
        for (int i = 1; i < n - 1; i++) {
            float rhs = 6 * (v[i - 1] - 2 * v[i] + v[i + 1]);
            float denominator = 4 - c[i - 1];
            c[i] = 1 / denominator;
            d[i] = (rhs - d[i - 1]) / denominator;
        }
        for (int i = n - 2; i >= 1; i--) {
            m[i] = d[i] - c[i] * m[i + 1];
        }
        return m;
    }

    private static float splineValue(float[] v, float[] m, int i, float t) {
        float u = 1 - t;
        return u * v[i] + t * v[i + 1] + ((u * u * u - u) * m[i] + (t * t * t - t) * m[i + 1]) / 6;
    }

    public static float getPathLength(float[] path) {
        float length = 0;
        for (int i = 2; i < path.length; i += 2) {
            float dx = path[i] - path[i - 2];
            float dy = path[i + 1] - path[i - 1];
            length += (float) Math.sqrt(dx * dx + dy * dy);
        }
        return length;
    }

    /**
     * The point reached after flying time seconds at speed from the start of the path. Past the
     * end it stays at the last point, or starts over when loop is set. The vector is reused by
     * the next call.
     */
    public static Vector2 getTargetBySpeed(float[] path, float pathLength, float speed, float time, boolean loop) {
        float distance = speed * time;
        if (loop && pathLength > 0) {
            distance %= pathLength;
        }
        for (int i = 2; i < path.length; i += 2) {
            float dx = path[i] - path[i - 2];
            float dy = path[i + 1] - path[i - 1];
            float segment = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance <= segment) {
                float t = segment > 0 ? distance / segment : 0;
                return target.set(path[i - 2] + dx * t, path[i - 1] + dy * t);
            }
            distance -= segment;
        }
        return target.set(path[path.length - 2], path[path.length - 1]);
    }
}
