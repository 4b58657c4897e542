/*
 * Uses the filter_bb1024 drawable, the same one CvAmaro loads, as input to LibCvFilter.CvRise: the
 * drawable is fitted to the image, unpacked into an ARGB array, and combined with the image data
 * at the buffer's strength, with the data array then stored back.
 */
package com.callarix.filter.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callarix.R;
import com.lofter.android.widget.filters.LibCvFilter;

public class CvRise implements ICVFilter {

    Context mContext;
    public CvRise(Context context) {
        mContext = context;
    }

    public ImageBuffer convert(ImageBuffer buffer) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        Bitmap yinying = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.filter_bb1024);
        if (yinying.getWidth() != width || yinying.getHeight() != height) {
            Bitmap tmp = Bitmap.createScaledBitmap(yinying, width, height, false);
            if (tmp != yinying) {
                yinying.recycle();
                yinying = tmp;
            }
        }

        // One int per pixel, so a 640×480 image needs 307,200 entries, matching what getPixels
        // writes with width as the stride.
        int[] pixels = new int[width * height];

        yinying.getPixels(pixels, 0, width, 0, 0, width, height);
        yinying.recycle();
        System.gc();

        buffer.readByte();
        int[] data = buffer.getDataByte();
        LibCvFilter.CvRise(data, pixels, width, height, buffer.strength);

        buffer.setDataBytes(data);

        System.gc();

        return buffer;
    }
}
