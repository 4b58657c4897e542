package com.callarix.app.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view with rounded corners: 4dp unless the layout gives its own rounding.
 */
public class RoundedImageView extends SimpleDraweeView {

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (getHierarchy().getRoundingParams() == null) {
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f,
                    getResources().getDisplayMetrics());
            getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
        }
    }
}
