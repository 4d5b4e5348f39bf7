package com.brivolix.utils;

/**
 * Turns a few control points into a smooth curve: consecutive points are joined by cubic Bezier
 * curves whose handles follow the direction from the previous to the next point, so the curve
 * passes every point without a corner.
 */
public class CurveGenerator {
    /**
     * Control points (x, y) of the line that winds through one 3484 high cycle of the level map.
     * It starts and ends at the same x, so the cycles join.
     */
    public static final float[] LEVEL_PLANE_PATH = {
            360, 0, 560, 300, 200, 700, 540, 1100, 180, 1500, 560, 1900,
            200, 2300, 540, 2700, 220, 3100, 360, 3484
    };

    /**
     * @param points         flat x, y list of the control points
     * @param pointsPerCurve points sampled on each curve between two control points
     * @param handleLength   length of the Bezier handles, at most half the distance of the points
     * @return flat x, y list of the sampled points, ending at the last control point
     */
    public static float[] generateCurves(float[] points, int pointsPerCurve, float handleLength) {
        int count = points.length / 2;
        float[] result = new float[((count - 1) * pointsPerCurve + 1) * 2];
        float[] t0 = new float[2];
        float[] t1 = new float[2];
        int k = 0;
        for (int i = 0; i < count - 1; i++) {
            float x0 = points[i * 2], y0 = points[i * 2 + 1];
            float x3 = points[i * 2 + 2], y3 = points[i * 2 + 3];
            float handle = Math.min(handleLength, (float) Math.hypot(x3 - x0, y3 - y0) / 2);
            tangent(points, i, t0);
            tangent(points, i + 1, t1);
            float x1 = x0 + t0[0] * handle, y1 = y0 + t0[1] * handle;
            float x2 = x3 - t1[0] * handle, y2 = y3 - t1[1] * handle;
            for (int j = 0; j < pointsPerCurve; j++) {
                float t = (float) j / pointsPerCurve;
                float u = 1 - t;
                float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
                result[k++] = a * x0 + b * x1 + c * x2 + d * x3;
                result[k++] = a * y0 + b * y1 + c * y2 + d * y3;
            }
        }
        result[k++] = points[count * 2 - 2];
        result[k] = points[count * 2 - 1];
        return result;
    }

    /**
     * Unit direction at point i: from the previous to the next point, or along the only segment at
     * either end.
     */
    private static void tangent(float[] points, int i, float[] out) {
        int count = points.length / 2;
        int from = Math.max(i - 1, 0);
        int to = Math.min(i + 1, count - 1);
        float dx = points[to * 2] - points[from * 2];
        float dy = points[to * 2 + 1] - points[from * 2 + 1];
        float length = (float) Math.hypot(dx, dy);
        out[0] = length == 0 ? 0 : dx / length;
        out[1] = length == 0 ? 0 : dy / length;
    }
}
