/*
 * Geometry helpers for libGDX polygons and 2D line segments: a vertex-containment overlap test, an
 * exact segment crossing test built on an orientation sign, an infinite-line intersection point,
 * and ear-clipping triangulation through one shared triangulator. The methods are independent of
 * each other, except that linesIntersect calls relativeCCW.
 */
package com.brivolix.utils;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ShortArray;

public class PolygonMathUtils {
    /**
     * Shared by every computeTriangles call; libGDX reuses the triangulator's returned index array
     * on later calls, so a caller should copy a result it keeps before triangulating again.
     */
    private static EarClippingTriangulator earClippingTriangulator = new EarClippingTriangulator();

    /**
     * Decides overlap by testing each transformed vertex of one polygon with the other's contains,
     * in both directions, returning true on the first hit.
     */
    public static boolean checkOverlapping(Polygon polygon1, Polygon polygon2) {
        float[] polygon1Vertices = polygon1.getTransformedVertices();
        float[] polygon2Vertices = polygon2.getTransformedVertices();
        // Fewer than six floats means fewer than three points, which has no area; an odd length
        // would leave an x with no matching y.
        if (polygon1Vertices.length < 6 || polygon2Vertices.length < 6)
            return false;
        if (polygon1Vertices.length %2 != 0 || polygon2Vertices.length %2 != 0)
            return false;
        for (int i=0; i<polygon1Vertices.length; i+=2) {
            if (polygon2.contains(polygon1Vertices[i], polygon1Vertices[i+1]))
                return true;
        }
        for (int i=0; i<polygon2Vertices.length; i+=2) {
            if (polygon1.contains(polygon2Vertices[i], polygon2Vertices[i+1]))
                return true;
        }
        return false;
    }

    /**
     * 判断线段 P1(x1,y1)P2(x2,y2) 与线段 P3(x3,y3)P4(x4,y4) 是否相交
     */
    public static boolean linesIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        // Segments cross when each one's endpoints lie on opposite sides of the other's line or
        // touch it, so each sign product is at most 0. Example: (0,0)-(1,0) against (2,0)-(3,0)
        // gives +1 for both points, so the product is 1 and the result is false.
        return relativeCCW(x1, y1, x2, y2, x3, y3) * relativeCCW(x1, y1, x2, y2, x4, y4) <= 0
                && relativeCCW(x3, y3, x4, y4, x1, y1) * relativeCCW(x3, y3, x4, y4, x2, y2) <= 0;
    }

    /**
     * 判断点 P3 与 P1P2 的相对位置
     */
    private static int relativeCCW(double x1, double y1, double x2, double y2, double x3, double y3) {
        // The sign of this cross product gives the side of line P1P2 on which P3 lies; zero means
        // the three points are collinear.
        double x = (x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1);

        // For collinear points, dot products place P3 along the line: before P1 gives -1, past P2
        // gives +1, and between them inclusive is forced to 0. Example: P1(0,0), P2(1,0), P3(2,0)
        // gives a first dot of 2 and a second of 1, so the result is +1.
        if (x == 0) {
            x = (x2 - x1) * (x3 - x1) + (y2 - y1) * (y3 - y1);
            if (x > 0) {
                x = (x2 - x1) * (x3 - x2) + (y2 - y1) * (y3 - y2);
                if (x < 0)
                    x = 0;
            }
        }
        return (x < 0) ? -1 : ((x > 0) ? +1 : 0);
    }

    public static Vector2 linesIntersectPoint(float l0x0, float l0y0, float l0x1, float l0y1, float l1x0, float l1y0, float l1x1, float l1y1){
        // A segment whose x spread is within 0.01 is treated as vertical, with no slope; the
        // result is where the two infinite lines meet and is not checked against the segment ends.
        float precision = 0.01f;
        boolean line1ValidK = false;
        boolean line2ValidK = false;
        float line1K = 0f, line2K = 0f;
        if (Math.abs(l0x0-l0x1) > precision) {
            line1K = (l0y1 - l0y0) / (l0x1 - l0x0);
            line1ValidK = true;
        }
        if (Math.abs(l1x0-l1x1) > precision) {
            line2K = (l1y1 - l1y0) / (l1x1 - l1x0);
            line2ValidK = true;
        }
        int type = 0;
        if (line1ValidK) {
            type |= 1;
        }
        if (line2ValidK) {
            type |= 2;
        }
        float x = 0, y = 0;
        switch (type) {
            case 0:
                if (l0x0 == l1x0)
                    return null;
                else
                    return null;
            case 1:
                x = l1x0;
                y = (l0x0 - x) * -line1K + l0y0;
                return new Vector2(x, y);
            case 2:
                x = l0x0;
                y = (l1x0 - x) * -line2K + l1y0;
                return new Vector2(x, y);
            case 3:
                // Equal slopes mean parallel or identical lines, which have no single meeting
                // point.
                if (line1K == line2K) {
                    return null;
                } else {
                    // Solves k1(x − l0x0) + l0y0 = k2(x − l1x0) + l1y0 for x. Example: (0,0)-(2,2)
                    // and (0,2)-(2,0) give k1 = 1 and k2 = −1, so xp = 2/2 = 1 and yp = 1.
                    float t = line1K * l0x0;
                    float xp = (t - line2K * l1x0 - l0y0 + l1y0) / (line1K - line2K);
                    float yp = line1K * xp - t + l0y0;
                    return new Vector2(xp, yp);
                }
        }
        return null;
    }

    /**
     * Input is flat x,y pairs; the output holds three point indices per triangle, where each index
     * counts points, not floats.
     */
    public static ShortArray computeTriangles(float[] vertices) {
        return earClippingTriangulator.computeTriangles(vertices);
    }

}
