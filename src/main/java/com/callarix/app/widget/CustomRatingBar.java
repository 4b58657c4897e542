/*
 * Displays a rating as a horizontal row of max star images, five by default, built once at
 * construction. setRating clamps the value to 0..max and paints each image as full, half or empty.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callarix.R;

public class CustomRatingBar extends LinearLayout {
	private float rating;
	private int max = 5;
	private int background_raing_img = R.drawable.pic_star_table_gray;
	private int whole_rating_img = R.drawable.pic_star_table_yellow;
	private int half_rating_img = R.drawable.pic_star_table_half;
	public CustomRatingBar(Context context){
		super(context);
		init();
	}
	
	public CustomRatingBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	public CustomRatingBar(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	private void init(){
		setOrientation(LinearLayout.HORIZONTAL);
		resetMaxView();
	}
	
	/**
	 * Rebuilds the row with one wrap-content ImageView per star; the images show nothing until
	 * setRating runs.
	 */
	private void resetMaxView(){
		removeAllViews();
		for(int i = 0;i < max;i++){
			ImageView view = new ImageView(getContext());
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			addView(view);
		}
	}
	
	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		if( rating > max ){ 
			rating = max;
		}else if(rating < 0 ){
			rating = 0;
		}
		
		this.rating = rating;
		// For example, 3.4 gives integerpart 3 and decimalpart 0.4, so stars 0 to 2 are full, star
		// 3 is half and star 4 is gray. A value of 7 clamps to 5 with all stars full; -1 clamps to
		// 0 with all stars gray.
		int integerpart = (int)(rating/1);
		float decimalpart = rating - integerpart;
		for(int i = 0;i < getChildCount();i++){
			if(i < integerpart){
				((ImageView)getChildAt(i)).setImageResource(whole_rating_img);
			}else if(decimalpart != 0f && i < integerpart+1 ){// a fractional part shows one half star
				((ImageView)getChildAt(i)).setImageResource(half_rating_img);
			}else{
				((ImageView)getChildAt(i)).setImageResource(background_raing_img);
			}
		}
	}
}
