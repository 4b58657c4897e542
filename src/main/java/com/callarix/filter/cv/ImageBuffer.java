package com.callarix.filter.cv;

import android.graphics.Bitmap;

/**
 * Pixels of one image for the cv filters: origin is the picture given, data its ARGB pixels once
 * readByte has run, result the picture made from the pixels set back with setDataBytes. strength
 * (0..1) says how far a filter moves the pixels from the original.
 */
public class ImageBuffer {

    public Bitmap origin;
    public Bitmap result;
    public float strength = 1f;

    private int[] data;

    public ImageBuffer(Bitmap origin) {
        this.origin = origin;
    }

    public int getWidth() {
        return origin.getWidth();
    }

    public int getHeight() {
        return origin.getHeight();
    }

    /**
     * Reads the pixels of the picture filtered so far (the origin before any filter ran), so
     * filters can run one after another on the same buffer.
     */
    public void readByte() {
        Bitmap src = result != null && !result.isRecycled() ? result : origin;
        int width = src.getWidth();
        int height = src.getHeight();
        data = new int[width * height];
        src.getPixels(data, 0, width, 0, 0, width, height);
    }

    public int[] getDataByte() {
        return data;
    }

    public void setDataBytes(int[] pixels) {
        data = pixels;
        int width = getWidth();
        int height = getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        if (result != null && result != origin && !result.isRecycled()) {
            result.recycle();
        }
        result = bmp;
    }
}
