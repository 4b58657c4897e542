/*
 * Applies the filter_ol2 overlay through LibCvFilter.CvWalden: convert decodes the drawable,
 * scales it only when sizes differ, copies it into an int array, then hands that array, the image
 * data and the strength to the native code and saves the data array back.
 */
package com.callarix.filter.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callarix.R;
import com.lofter.android.widget.filters.LibCvFilter;

public class CvWalden implements ICVFilter{

    Context mContext;
    public CvWalden(Context context){
        mContext = context;
    }

    @Override
    public ImageBuffer convert(ImageBuffer buffer) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        Bitmap yinying = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.filter_ol2);
        if (yinying.getWidth() != width || yinying.getHeight() != height) {
            Bitmap tmp = Bitmap.createScaledBitmap(yinying, width, height, false);
            if (tmp != yinying) {
                yinying.recycle();
                yinying = tmp;
            }
        }

        int[] pixels = new int[width * height];

        yinying.getPixels(pixels, 0, width, 0, 0, width, height);
        yinying.recycle();
        System.gc();

        // readByte runs before getDataByte, the order the filters here keep before reading the
        // image array.
        buffer.readByte();
        int[] data = buffer.getDataByte();

        LibCvFilter.CvWalden(data, pixels, width, height, buffer.strength);

        buffer.setDataBytes(data);

        System.gc();

        return buffer;
    }
}
