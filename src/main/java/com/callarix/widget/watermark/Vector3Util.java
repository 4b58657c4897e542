package com.callarix.widget.watermark;

public class Vector3Util {

    /**
     * True when p lies in the triangle a, b, c (edges included): p is on the same side of each
     * edge as the opposite corner.
     */
    public static boolean PointinTriangle1(Vector3 a, Vector3 b, Vector3 c, Vector3 p) {
        return sameSide(a, b, c, p) && sameSide(b, c, a, p) && sameSide(c, a, b, p);
    }

    private static boolean sameSide(Vector3 a, Vector3 b, Vector3 c, Vector3 p) {
        Vector3 ab = b.minus(a);
        Vector3 v1 = ab.cross(c.minus(a));
        Vector3 v2 = ab.cross(p.minus(a));
        return v1.dot(v2) >= 0;
    }
}
