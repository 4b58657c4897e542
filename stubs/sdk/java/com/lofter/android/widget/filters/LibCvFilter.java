/*
 * Stand-in for com.lofter.android.widget.filters.LibCvFilter (another app's JNI filter library,
 * not served): the same static calls done in plain Java on ARGB pixel arrays. Each look is a
 * per-channel tone curve plus a blend with the overlay picture the caller passes (pixels, same
 * size as the image); the result is mixed with the original by strength (0..1; values above 1
 * are read as percent). data is changed in place; alpha is kept.
 */
package com.lofter.android.widget.filters;

public class LibCvFilter {

    private static final int MULTIPLY = 0;
    private static final int OVERLAY = 1;
    private static final int SOFT_LIGHT = 2;
    private static final int SCREEN = 3;

    public static void CvAmaro(int[] data, int[] pixels, int width, int height, float strength) {
        // brighter, lifted shadows, a little cyan
        apply(data, pixels, width, height, strength,
                curve(20, 1.15f, 1.1f), curve(15, 1.1f, 1.05f), curve(25, 1.05f, 1.15f), OVERLAY);
    }

    public static void CvEarlyBird(int[] data, int[] pixels, int width, int height, float strength) {
        // warm, faded sepia-like tone
        apply(data, pixels, width, height, strength,
                curve(30, 1.0f, 1.1f), curve(20, 0.95f, 1.0f), curve(10, 0.8f, 0.9f), MULTIPLY);
    }

    public static void CvHudson(int[] data, int[] pixels, int width, int height, float strength) {
        // cool and bright
        apply(data, pixels, width, height, strength,
                curve(5, 0.95f, 1.05f), curve(10, 1.05f, 1.05f), curve(25, 1.15f, 1.1f), SCREEN);
    }

    public static void CvLomo(int[] data, int[] pixels, int width, int height, float strength) {
        // strong contrast, saturated
        apply(data, pixels, width, height, strength,
                contrast(1.35f), contrast(1.3f), contrast(1.2f), MULTIPLY);
    }

    public static void CvRise(int[] data, int[] pixels, int width, int height, float strength) {
        // soft warm glow
        apply(data, pixels, width, height, strength,
                curve(25, 1.1f, 1.15f), curve(20, 1.05f, 1.1f), curve(10, 0.95f, 1.0f), SOFT_LIGHT);
    }

    public static void CvWalden(int[] data, int[] pixels, int width, int height, float strength) {
        // washed-out yellow
        apply(data, pixels, width, height, strength,
                curve(35, 1.05f, 1.05f), curve(30, 1.05f, 1.0f), curve(40, 0.85f, 0.9f), SCREEN);
    }

    public static void CvXproII(int[] data, int[] pixels, int width, int height, float strength) {
        // cross-processed: hard contrast, green-yellow mids, blue shadows
        apply(data, pixels, width, height, strength,
                contrast(1.4f), curve(0, 1.1f, 1.2f), curve(30, 0.85f, 0.8f), OVERLAY);
    }

    /** Brightens each pixel toward white by the mask's brightness (white = up to half the headroom). */
    public static void AddByMask(int[] data, int[] mask, int width, int height) {
        int n = Math.min(width * height, Math.min(data.length, mask.length));
        for (int i = 0; i < n; i++) {
            int c = data[i];
            int m = mask[i];
            int r = add((c >> 16) & 0xff, (m >> 16) & 0xff);
            int g = add((c >> 8) & 0xff, (m >> 8) & 0xff);
            int b = add(c & 0xff, m & 0xff);
            data[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int add(int c, int m) {
        return Math.min(255, c + (255 - c) * m / 510);
    }

    /** Table: lift the black point by lift, scale by gain, then a gamma-like bend. */
    private static int[] curve(int lift, float gain, float bend) {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) {
            double x = (lift + i * (255 - lift) / 255.0) / 255.0;
            x = Math.pow(x, 1.0 / bend) * gain;
            t[i] = clamp((int) Math.round(x * 255));
        }
        return t;
    }

    private static int[] contrast(float k) {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) {
            t[i] = clamp((int) Math.round((i - 128) * k + 128));
        }
        return t;
    }

    private static void apply(int[] data, int[] pixels, int width, int height, float strength,
                              int[] rc, int[] gc, int[] bc, int mode) {
        float s = strength > 1f ? strength / 100f : strength;
        if (s <= 0f) {
            return;
        }
        if (s > 1f) {
            s = 1f;
        }
        int n = Math.min(width * height, data.length);
        boolean withOverlay = pixels != null && pixels.length >= n;
        for (int i = 0; i < n; i++) {
            int c = data[i];
            int r0 = (c >> 16) & 0xff, g0 = (c >> 8) & 0xff, b0 = c & 0xff;
            int r = rc[r0], g = gc[g0], b = bc[b0];
            if (withOverlay) {
                int o = pixels[i];
                int oa = (o >>> 24) & 0xff;
                r = mixAlpha(r, blend(r, (o >> 16) & 0xff, mode), oa);
                g = mixAlpha(g, blend(g, (o >> 8) & 0xff, mode), oa);
                b = mixAlpha(b, blend(b, o & 0xff, mode), oa);
            }
            r = Math.round(r0 + (r - r0) * s);
            g = Math.round(g0 + (g - g0) * s);
            b = Math.round(b0 + (b - b0) * s);
            data[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
    }

    private static int blend(int a, int b, int mode) {
        switch (mode) {
            case MULTIPLY:
                return a * b / 255;
            case SCREEN:
                return 255 - (255 - a) * (255 - b) / 255;
            case OVERLAY:
                return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
            default: // SOFT_LIGHT
                return b < 128 ? a - (255 - 2 * b) * a * (255 - a) / (255 * 255)
                        : a + (2 * b - 255) * (int) (Math.sqrt(a / 255.0) * 255 - a) / 255;
        }
    }

    private static int mixAlpha(int base, int blended, int alpha) {
        return base + (blended - base) * alpha / 255;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
