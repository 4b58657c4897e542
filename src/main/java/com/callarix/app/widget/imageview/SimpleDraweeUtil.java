/*
 * Static helpers that make a SimpleDraweeView square, give it rounded corners or make it a circle.
 * Each helper throws through Preconditions.checkNotNull with "view is null" when passed null. The
 * rounding helpers modify the hierarchy's existing RoundingParams when present, so other settings
 * on that object are kept. They then set the params on the hierarchy again so the change takes
 * effect.
 */
package com.callarix.app.widget.imageview;

import com.facebook.common.internal.Preconditions;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class SimpleDraweeUtil {
    /**
     * 调用{@link SimpleDraweeView#setAspectRatio(float)}，设置图片为宽高相等的正方形
     */
    public static void setQquareView(SimpleDraweeView view){
        Preconditions.checkNotNull(view, "view is null");
        // A ratio of 1 makes the view's height follow its width.
        view.setAspectRatio(1);
    }

    /**
     * 设置圆角
     * @param roundedPixels 圆角半径
     */
    public static void setRoundedView(SimpleDraweeView view , float roundedPixels){
        Preconditions.checkNotNull(view, "view is null");
        RoundingParams params = view.getHierarchy().getRoundingParams();
        // With no existing params, a fresh RoundingParams is used, carrying only this radius.
        if (params == null) {
            params = new RoundingParams();
        }
        params.setCornersRadius(roundedPixels);
        view.getHierarchy().setRoundingParams(params);
    }

    /**
     * 设置圆形头像
     */
    public static void setCircleView(SimpleDraweeView view){
        Preconditions.checkNotNull(view, "view is null");
        // Changes the hierarchy's rounding params, creating them if absent.
        RoundingParams params = view.getHierarchy().getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setRoundAsCircle(true);
        // The params are set on the hierarchy again even when the same object was changed in
        // place.
        view.getHierarchy().setRoundingParams(params);
    }

}
