/*
 * Replaces the parent's URL loading with a load through the shared ImageLoader singleton, using
 * one fixed set of display options per instance.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyTouchImageView extends UrlTouchImageView {
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().
        b(true).c(true).
        imageScaleType(ImageScaleType.IN_SAMPLE_INT).
        build();
    public MyTouchImageView(Context ctx) {
        this(ctx, null);
    }

    public MyTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUrl(String imgUrl) {
        // imageView is the inherited target view; the listener is given this view so load
        // callbacks reach it.
        ImageLoader.getInstance().displayImage(imgUrl, imageView, displayOptions, new ImageLoadListener(this));
    }
}
