/*
 * Produces its effect from the filter_hdb drawable: the bitmap is fitted to the image dimensions,
 * unpacked into an int array, and combined with the image data and strength by
 * LibCvFilter.CvHudson before the data array is set back on the buffer.
 */
package com.callarix.filter.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callarix.R;
import com.lofter.android.widget.filters.LibCvFilter;

public class CvHudson implements ICVFilter {
    Context mContext;
    public CvHudson(Context context) {
        mContext = context;
    }

    public ImageBuffer convert(ImageBuffer buffer){
        int width = buffer.getWidth();
        int height = buffer.getHeight();

        Bitmap lighterBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.filter_hdb);

        // Resizing makes the two arrays match pixel for pixel; for example, a 1000×800 drawable
        // becomes 500×400 for a 500×400 photo, while a drawable already that size is used as
        // decoded.
        if (lighterBitmap.getWidth()!= width ||
                lighterBitmap.getHeight() != height) {
            Bitmap tmp = Bitmap.createScaledBitmap(lighterBitmap, width, height, false);
            if (tmp != lighterBitmap) {
                lighterBitmap.recycle();
                lighterBitmap = tmp;
            }
        }
        int[] pixels = new int[width * height];
        lighterBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        lighterBitmap.recycle();
        System.gc();

        buffer.readByte();
        int[] data = buffer.getDataByte();

        LibCvFilter.CvHudson(data, pixels, width, height, buffer.strength);
        buffer.setDataBytes(data);
        System.gc();
        return buffer;
    }
}
