/*
 * Blends the image with a drawable overlay: the overlay is decoded, scaled to the image size and
 * read into an ARGB array, then passed with the image's pixel array and strength to a native
 * LibCvFilter routine, and that array is stored back into the same buffer.
 */
package com.callarix.filter.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callarix.R;
import com.lofter.android.widget.filters.LibCvFilter;

public class CvAmaro implements ICVFilter{

    Context mContext;
    public CvAmaro(Context context) {
        mContext = context;

    }

    public ImageBuffer convert(ImageBuffer buffer){
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        Bitmap amaroBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.filter_bb1024);
        if (amaroBitmap.getWidth() != width || amaroBitmap.getHeight() != height) {
            Bitmap tmp = Bitmap.createScaledBitmap(amaroBitmap, width, height, false);
            // The old bitmap is recycled only if scaling produced a new object, so the bitmap
            // still in use is not freed.
            if (tmp != amaroBitmap) {
                amaroBitmap.recycle();
                amaroBitmap = tmp;
            }
        }

        int[] pixels = new int[width * height];

        amaroBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        amaroBitmap.recycle();
        System.gc();

        buffer.readByte();
        int[] data = buffer.getDataByte();

        LibCvFilter.CvAmaro(data, pixels, width, height, buffer.strength);
        buffer.setDataBytes(data);

        System.gc();

        return buffer;
    }
}
