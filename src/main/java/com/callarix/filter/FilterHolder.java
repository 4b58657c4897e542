package com.callarix.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.callarix.filter.cv.CvFilterUtil;
import com.callarix.filter.cv.ImageBuffer;
import com.callarix.filter.gpu.GpuFilterUtil;

/**
 * One entry of the filter strip: its name, its thumbnail and how it runs. A cv filter computes on
 * the pixels in Java; a gpu filter renders through GPUImage offscreen. The original picture
 * (TYPE_NONE) changes nothing.
 */
public class FilterHolder {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_CV = 1;
    public static final int TYPE_GPU = 2;

    public final String filterName;
    public final int logoResId;
    public final int type;
    public final float strength;

    public FilterHolder(String filterName, int logoResId, int type, float strength) {
        this.filterName = filterName;
        this.logoResId = logoResId;
        this.type = type;
        this.strength = strength;
    }

    /**
     * Returns a new filtered bitmap; the bitmap given is left as it is. For the original picture
     * (and a null bitmap) the bitmap given is returned.
     */
    public Bitmap getBmpByFilter(Context ctx, Bitmap bmp) {
        if (bmp == null || type == TYPE_NONE) {
            return bmp;
        }
        if (type == TYPE_GPU) {
            return GpuFilterUtil.getBitmapForFilter(bmp, GpuFilterUtil.createGpuFilter(ctx, filterName));
        }
        ImageBuffer buffer = new ImageBuffer(bmp);
        buffer.strength = strength;
        buffer = CvFilterUtil.createCvFilter(ctx, filterName).convert(buffer);
        Bitmap result = buffer.result;
        if (result == null || result == bmp) {
            result = bmp.copy(Bitmap.Config.ARGB_8888, false);
        }
        return result;
    }
}
