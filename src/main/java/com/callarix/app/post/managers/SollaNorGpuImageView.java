/*
 * Extends GPUImageView so the view can own filtered bitmaps it is given: each setImage call
 * recycles the bitmap owned before it, then shows the new one. Bitmaps passed as source stay owned
 * by the caller, and null or recycled bitmaps are ignored.
 */
package com.callarix.app.post.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class SollaNorGpuImageView extends GPUImageView {

    private Bitmap mFiltedBmp;

    public SollaNorGpuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setImage(Bitmap bmp) {
        // This runs even when the new bitmap is rejected, so an owned bitmap is freed on every
        // call.
        if (mFiltedBmp != null && !mFiltedBmp.isRecycled()) {
            mFiltedBmp.recycle();
            mFiltedBmp = null;
        }
        if (bmp != null && !bmp.isRecycled()) {
            super.setImage(bmp);
        }
    }

    public void setImage(Bitmap bmp, boolean isSource) {

        setImage(bmp);

        // Filtered bitmaps are owned here and recycled on the next setImage
        if (!isSource) {
            mFiltedBmp = bmp;
        }

    }

    public void deleteImage() {
        getGPUImage().deleteImage();
    }

}
