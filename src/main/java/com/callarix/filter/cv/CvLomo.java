/*
 * Builds a look from the filter_ol drawable: it is resized to the image, read into ARGB ints, and
 * passed with the image data and strength to LibCvFilter.CvLomo, after which the data array is
 * stored back.
 */
package com.callarix.filter.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callarix.R;
import com.lofter.android.widget.filters.LibCvFilter;

public class CvLomo  implements ICVFilter {
    Context mContext;
    public CvLomo(Context context){
        mContext = context;
    }

    public ImageBuffer convert(ImageBuffer buffer){
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        Bitmap sunBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.filter_ol);

        if (sunBitmap.getWidth() != width || sunBitmap.getHeight() != height) {
            Bitmap tmp = Bitmap.createScaledBitmap(sunBitmap, width, height, false);
            if (tmp != sunBitmap) {
                sunBitmap.recycle();
                sunBitmap = tmp;
            }
        }
        int[] pixels = new int[width * height];
        sunBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The overlay's pixels are already copied into the array, so the bitmap is recycled before
        // the native call to release its memory.
        sunBitmap.recycle();
        System.gc();

        buffer.readByte();
        int[] data = buffer.getDataByte();
        LibCvFilter.CvLomo(data, pixels, width, height, buffer.strength);

        buffer.setDataBytes(data);
        System.gc();

        return buffer;
    }
}
