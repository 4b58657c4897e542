/*
 * Shows a list of tags as a bottom-anchored vertical stack of white-text labels. setTags rebuilds
 * the children in reverse list order, so the last tag sits at the top. Until the first slide-in
 * animation has started, new labels are added invisible. onLayout then slides every measured label
 * in from the left together after a short delay, making each one visible as its animation starts.
 * Tapping a label opens ResttLabelTabActivity with that label's text.
 */
package com.callarix.app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.restaurant.ResttLabelTabActivity;

import java.util.List;

public class ResttTagView extends LinearLayout implements View.OnClickListener{

	public ResttTagView(Context context) {
		super(context);
		init();
	}
	public ResttTagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResttTagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * Orientation is pinned: any value passed in is ignored, so setTags and onLayout can rely on a
	 * single stacked column.
	 */
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(VERTICAL);
	}
	/**
	 * Gravity is pinned the same way, keeping the stack against the bottom edge whatever a caller
	 * or XML asks for.
	 */
	@Override
	public void setGravity(int gravity) {
		super.setGravity(Gravity.BOTTOM);
	}
	public void setTags(List<String> tags) {
		removeAllViews();
		
		if(tags != null && tags.size() > 0) {
			int size = tags.size();
			String tmp_lb;
			// Walks the list backwards, so for tags [a, b, c] the children are c, b, a from top to
			// bottom and a ends up nearest the bottom edge.
			for(int i = size-1; i >= 0; i--) {
				tmp_lb = tags.get(i);
				
				TextView lb = createTagView(tmp_lb);
				// Labels stay hidden until the slide-in starts so they don't appear in place
				// first; once the flag is set, later calls show labels at once.
				if(!alreadAnimed) {
					lb.setVisibility(INVISIBLE);
				}
				// The text is stored as the view's tag so onClick can read it back without any
				// lookup.
				lb.setTag(tmp_lb);
				lb.setOnClickListener(this);
				addView(lb);
			}
		}
	}
	
	/**
	 * Set to true when any animator starts and never cleared, so later layouts skip the slide-in
	 * and later setTags calls add visible labels.
	 */
	private boolean alreadAnimed;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!alreadAnimed) {
			int childCount = getChildCount();
			if(childCount > 0) {
				AnimatorSet as = null;
				ObjectAnimator pre_oa = null;;
				for(int i = 0; i < childCount; i++) {
					final View v = getChildAt(i);
					// Children with no measured width yet get no animator, and the set is created
					// lazily so nothing starts when none qualify.
					if(v.getMeasuredWidth() > 0) {
						if(as == null) {
							as = new AnimatorSet();
						}
						
						// Each label starts one full width to the left of its resting place, e.g.
						// a 120 px label moves from x offset -120 to 0.
						ObjectAnimator oa = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, -v.getMeasuredWidth(), 0.0f);
						oa.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator arg0) {
								v.setVisibility(VISIBLE);
								alreadAnimed = true;
							}
							@Override
							public void onAnimationRepeat(Animator arg0) {
							}
							
							@Override
							public void onAnimationEnd(Animator arg0) {
							}
							
							@Override
							public void onAnimationCancel(Animator arg0) {
							}
						});
						
						oa.setDuration(200);
						if(pre_oa == null) {
							as.play(oa);
						}else {
							// Tying each animator to the previous one with with() makes all of
							// them run at the same time rather than in sequence.
							as.play(oa).with(pre_oa);
						}
						pre_oa = oa;
					}
				}
				if(as != null) {
					as.setDuration(200);
					// The 500 ms delay and 200 ms duration apply to the whole set; labels stay
					// invisible through the delay because visibility flips only on start.
					as.setStartDelay(500);
					as.start();
				}
			}
		}
	}
	
	@NonNull
	private TextView createTagView(String tag) {
		TextView lb = new TextView(getContext());
		lb.setBackgroundResource(R.drawable.restt_details_tag_bg);
		lb.setTextColor(0xFFFFFFFF);
		lb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normal));
		lb.setSingleLine();
		lb.setGravity(Gravity.CENTER);
		lb.setText(tag);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_horizontal_outlayer);
		lb.setLayoutParams(lp);
		return lb;
	}
	@Override
	public void onClick(View v) {
		if(v.getTag() != null) {
			// The label's context must be an Activity; the cast throws for any other context.
			ResttLabelTabActivity.lauch((Activity)v.getContext(), v.getTag().toString(), 0);
		}
	}
}
