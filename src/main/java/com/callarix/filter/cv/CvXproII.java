/*
 * Shares CvEarlyBird's filter_ol overlay but processes it with LibCvFilter.CvXproII: the overlay
 * is resized to the image, read into ARGB ints and recycled, and the image data, overlay pixels
 * and strength go to the native routine, whose array is stored back.
 */
package com.callarix.filter.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callarix.R;
import com.lofter.android.widget.filters.LibCvFilter;

public class CvXproII implements ICVFilter{

    Context mContext;
    public CvXproII(Context context){
        mContext = context;
    }

    @Override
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
        sunBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        sunBitmap.recycle();
        System.gc();

        buffer.readByte();
        int[] data = buffer.getDataByte();

        LibCvFilter.CvXproII(data, pixels, width, height, buffer.strength);
        // The same array object given to the native routine is saved, so the buffer's result
        // reflects whatever the routine wrote into it.
        buffer.setDataBytes(data);
        System.gc();
        return buffer;
    }
}
