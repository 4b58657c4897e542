/*
 * Shows one tag mark over a square area and places it from fractional coordinates stored in the
 * tag's PicTag list. setTag parses the list into an entity, records the center fractions and shows
 * the mark. Once the mark view reports that it is attached, layoutMark scales the fractions by
 * this view's measured size, asks the mark for its top-left corner and clamps that corner inside
 * the bounds. Later onLayout passes reuse the stored corner. A click can toggle the mark when
 * enabled through the three-argument setTag.
 */
package com.callarix.app.widget.tags;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.pb.SollanorProto;
import com.callarix.widget.tags.TagMarkView;

import java.util.List;

public class TagContainerView extends ViewGroup implements TagMarkView.OnViewAttanchedListener ,
		android.view.View.OnClickListener{
	public static final String TAG = TagContainerView.class.getSimpleName();
	
	private TagMarkView mTagMarkView;
	/**
	 * Center of the mark as fractions of this view's width and height; for example, 0.3 on a 1000
	 * px width puts the center at x 300.
	 */
	private float posCenterX , posCenterY;
	/**
	 * Top-left corner of the mark in pixels, computed by layoutMark and clamped by adjustLeftTop.
	 */
	private int tagLeft , tagTop;
	private TagDataEntity entity;

	/**
	 * whether a click toggles the tag mark
	 */
	private boolean enableHidden;

	public TagContainerView(Context context) {
		super(context);
		init();
	}

	public TagContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TagContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The single child is created once and stays hidden until a list with tag content arrives.
	 */
	private void init() {
		mTagMarkView = new TagMarkView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mTagMarkView, params);
		mTagMarkView.setVisibility(GONE);
	}

	public void setTag(String uriPath , List<SollanorProto.PicTag> picTags) {
		// A null list returns early and leaves the previous tag in place, while a list without tag
		// content reaches removeTagView below.
		if(null == picTags)return;
		entity = EditTagUtil.picTagsToEntity(picTags);
		//data error , remove subView
		if(null == entity) {
			removeTagView();
		} else {
			mTagMarkView.setVisibility(VISIBLE);
			mTagMarkView.startAnimation();
			boolean hasSetCenterPos = false;
			SollanorProto.PicTag itor = null;
			// The last type 5 entry sets the center; without one, the first entry's position is
			// used.
			for(int i=0; i<picTags.size(); i++) {
				itor = picTags.get(i);
				if(itor.getType() == 5) {
					posCenterX = itor.getPosx();
					posCenterY = itor.getPosy();
					hasSetCenterPos = true;
				}
			}
			if(!hasSetCenterPos) {
				posCenterX = picTags.get(0).getPosx();
				posCenterY = picTags.get(0).getPosy();
			}
			mTagMarkView.setTag(entity);
			// Positioning waits for this callback; see onAttanched.
			mTagMarkView.setOnViewAttanchedListener(this);
		}
	}

	public void goneMark(){
		if(mTagMarkView != null){
			mTagMarkView.goneMark();
		}
	}

	/**
	 * hides the mark and shows it again with its intro animation
	 */
	public void startMarkAnimFirst(){
		if(mTagMarkView != null){
			mTagMarkView.goneMark();
			mTagMarkView.showMarkInAnim();
		}
	}

	public void setTag(String uriPath , List<SollanorProto.PicTag> picTags , boolean enableHidden) {
		setTag(uriPath, picTags);
		if(null == entity){
			this.enableHidden = false;
		}
		else {
			this.enableHidden = enableHidden;
		}

		// The listener follows the argument even when no entity was parsed, but onClick then does
		// nothing because enableHidden was forced to false.
		setOnClickListener(enableHidden ? this : null);
	}
	
	public void removeTagView() {
		mTagMarkView.setTag(null);
		mTagMarkView.setVisibility(GONE);
		// With the positions reset, a later tag starts from the origin until layoutMark runs
		// again.
		posCenterX = posCenterY = 0;
		tagLeft = tagTop = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// square: the width spec is used for both dimensions
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		// The mark is measured with this view's raw width spec for both dimensions.
		int mySize = widthMeasureSpec;
		if(null != entity) {
			mTagMarkView.measure(mySize, mySize);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(null != entity) {
			adjustLeftTop();
			mTagMarkView.layout(tagLeft, tagTop,
								tagLeft + mTagMarkView.getMeasuredWidth() ,
								tagTop + mTagMarkView.getMeasuredHeight());
		}
	}
	
	private void adjustLeftTop() {
		final int markWidth = mTagMarkView.getMeasuredWidth() ,
				markHeight = mTagMarkView.getMeasuredHeight() ,
				selfWidth = getMeasuredWidth() ,
				selfHeight = getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.edit_pic_mark_bound_bottom);
		// Example: with selfWidth 1000 and markWidth 200, a tagLeft of 900 becomes 800. The bottom
		// bound is lowered by the edit_pic_mark_bound_bottom dimension, so the mark stays above
		// that strip.
		if(tagLeft < 0) {
			tagLeft = 0;
		} else if(tagLeft + markWidth > selfWidth) {
			tagLeft = selfWidth - markWidth;
		}
		if(tagTop < 0) {
			tagTop = 0;
		} else if(tagTop + markHeight > selfHeight) {
			tagTop = selfHeight - markHeight;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// The mark's animation is stopped whenever this view is no longer visible; setTag restarts
		// it through startAnimation.
		if(visibility != View.VISIBLE) {
			if(null != mTagMarkView) {
				mTagMarkView.stopAnimation();
			}
		}
	}
	
	/**
	 * Runs from the attach callback and relies on the measured size; with a size of 0, both
	 * centers come out as 0.
	 */
	private void layoutMark() {
		float centerX = getMeasuredWidth() * posCenterX ,
			  centerY = getMeasuredHeight() * posCenterY;
		PointF point = mTagMarkView.getTopPointFromCenter(centerX, centerY);
		tagLeft = (int) point.x; tagTop = (int) point.y;
		if(null != entity) {
			adjustLeftTop();
			mTagMarkView.layout(tagLeft, tagTop,
					tagLeft + mTagMarkView.getMeasuredWidth() ,
					tagTop + mTagMarkView.getMeasuredHeight());
		}
	}

	@Override
	public void onAttanched() {
		layoutMark();
	}

    @Override
	public void onClick(View v) {
		if(enableHidden){
			// The mark's own visibility serves as the toggle state.
			if (mTagMarkView.getVisibility() == VISIBLE){
				mTagMarkView.goneMark();
			}else{
				mTagMarkView.showMarkInAnim();
			}
		}
	}

	/**
	 * true once attached to a window
	 */
	boolean attached;
	/**
	 * Becomes true in onAttachedToWindow.
	 */
	public boolean isAttached(){
		return attached;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}
}
