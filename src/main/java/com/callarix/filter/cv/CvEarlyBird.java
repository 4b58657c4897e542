/*
 * Applies an overlay-based look: the filter_ol drawable is decoded, resized when its size differs
 * from the image, copied into an ARGB array, and given with the image data and strength to
 * LibCvFilter.CvEarlyBird; the array it received is then written back to the buffer.
 */
package com.callarix.filter.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callarix.R;
import com.lofter.android.widget.filters.LibCvFilter;

public class CvEarlyBird implements ICVFilter {

    Context mContext;
    public CvEarlyBird(Context context) {
        mContext = context;
    }

    public ImageBuffer convert(ImageBuffer buffer) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();

        //pixels init
        Bitmap sunBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.filter_ol);

        if (sunBitmap.getWidth()!= width ||
                sunBitmap.getHeight() != height) {
            Bitmap tmp = Bitmap.createScaledBitmap(sunBitmap, width, height, false);
            if (tmp != sunBitmap) {
                sunBitmap.recycle();
                sunBitmap = tmp;
            }
        }
        int[] pixels = new int[width * height];
        // Because the stride equals width, pixel (x, y) lands at index y*width+x, the same
        // row-major layout as the image data array.
        sunBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        sunBitmap.recycle();
        System.gc();

        buffer.readByte();
        int[] data = buffer.getDataByte();

        LibCvFilter.CvEarlyBird(data, pixels, width, height, buffer.strength);
        buffer.setDataBytes(data);
        System.gc();
        return buffer;
    }
}
