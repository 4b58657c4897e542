package com.callarix.filter.cv;

/**
 * Pixel helpers shared by the plain Java cv filters.
 */
class CvPixels {

    /** strength 0..1; values above 1 are read as percent, as LibCvFilter does. */
    static float strength(float strength) {
        float s = strength > 1f ? strength / 100f : strength;
        return s < 0f ? 0f : (s > 1f ? 1f : s);
    }

    static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** A contrast curve around the middle grey. */
    static int[] sCurve(float k) {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) {
            t[i] = clamp(Math.round((i - 128) * k + 128));
        }
        return t;
    }

    /** The pixel c moved toward (r, g, b) by s; alpha is kept. */
    static int mix(int c, int r, int g, int b, float s) {
        int r0 = (c >> 16) & 0xff, g0 = (c >> 8) & 0xff, b0 = c & 0xff;
        int nr = clamp(Math.round(r0 + (clamp(r) - r0) * s));
        int ng = clamp(Math.round(g0 + (clamp(g) - g0) * s));
        int nb = clamp(Math.round(b0 + (clamp(b) - b0) * s));
        return (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
    }
}
