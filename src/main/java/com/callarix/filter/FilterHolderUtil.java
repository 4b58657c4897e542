package com.callarix.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.callarix.app.post.managers.SollaNorGpuImageView;

/**
 * Shows a photo through a filter in the preview.
 */
public class FilterHolderUtil {

    /**
     * The filtered copy is handed to the view as its own (recycled on the next image); when the
     * filter leaves the photo as it is, the photo itself is shown as a source.
     */
    public static void excuteFilter(Context ctx, FilterHolder holder, Bitmap bmp, SollaNorGpuImageView imgView) {
        Bitmap filted = holder.getBmpByFilter(ctx, bmp);
        imgView.deleteImage();
        if (filted == null || filted == bmp) {
            imgView.setImage(bmp, true);
        } else {
            imgView.setImage(filted, false);
        }
    }
}
