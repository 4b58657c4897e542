/*
 * Builds the circular avatar view shared by the portrait widgets, using the same top_ico drawable,
 * scaled CENTER_INSIDE, as both the loading placeholder and the failure image.
 */
package com.callarix.app.widget.portaitview;

import android.content.Context;

import com.callarix.R;
import com.callarix.app.widget.imageview.SmallDraweeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

public final class PortraitUtils {

	public static SmallDraweeView getPortraitView(Context context) {
		SmallDraweeView portraitImageView = new SmallDraweeView(context);
		RoundingParams roundingParams = new RoundingParams();
		// 设置圆形显示
		roundingParams.setRoundAsCircle(true);
		// The rounding set here is what PortraitView later reads back and extends with a border,
		// so the two must stay in step.
		portraitImageView.getHierarchy().setRoundingParams(roundingParams);
		// 设置加载中默认图片
		portraitImageView
				.getHierarchy()
				.setPlaceholderImage(
						context.getResources().getDrawable(
								R.drawable.top_ico),
						ScalingUtils.ScaleType.CENTER_INSIDE);
		portraitImageView
				.getHierarchy()
				.setFailureImage(
						context.getResources().getDrawable(
								R.drawable.top_ico),
						ScalingUtils.ScaleType.CENTER_INSIDE);
		return portraitImageView;
	}
}
