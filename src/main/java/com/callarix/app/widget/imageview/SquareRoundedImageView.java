package com.callarix.app.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.drawee.generic.RoundingParams;

public class SquareRoundedImageView extends SquareImageView{

	public SquareRoundedImageView(Context context) {
		super(context);
		init();
	}
	
	public SquareRoundedImageView(Context context, AttributeSet attrSet){
		super(context, attrSet);
		init();
	}
	
	public SquareRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	//圆角弧度
	private void init() {
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
		RoundingParams rp = getHierarchy().getRoundingParams();
		// The hierarchy may have no rounding params yet, so they are created here. The hierarchy
		// copies them when set, so they are set again after the change.
		if (rp == null) {
			 rp = new RoundingParams();
		}
		rp.setCornersRadius(radius);
		getHierarchy().setRoundingParams(rp);
	}
}
