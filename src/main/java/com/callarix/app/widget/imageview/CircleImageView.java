package com.callarix.app.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;

/**
 * Small-image Fresco view that shows its picture cut to a circle, for portraits.
 */
public class CircleImageView extends SmallDraweeView {

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        RoundingParams rp = getHierarchy().getRoundingParams();
        if (rp == null) {
            rp = new RoundingParams();
        }
        rp.setRoundAsCircle(true);
        getHierarchy().setRoundingParams(rp);
    }
}
