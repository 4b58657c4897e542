/*
 * Maps checks in the RadioGroup found under R.id.tabgroup to one of four tab indices and reports
 * each change to an optional listener. The current index lives in lastItem, starts at 0, and is
 * updated either by a radio check or by setCurrentTab. Both paths notify the listener, but
 * setCurrentTab does not check any radio button, so the group and lastItem can disagree.
 */
package com.callarix.app.widget.editphoto;

import android.view.View;
import android.widget.RadioGroup;

import com.callarix.R;

public class EditPictureBottomTab implements RadioGroup.OnCheckedChangeListener {

	public static final int ITEM_WATER = 0;
	public static final int ITEM_TAG = 1;
	public static final int ITEM_FILTER = 2;
	public static final int ITEM_ADJUST = 3;
	private OnTabChangedListener mTabChangedListener;

	private RadioGroup tabgroup;
	private int lastItem = 0;

	public EditPictureBottomTab(View parentView) {
		// The parent view must contain the group, because the listener is attached straight away.
		tabgroup =  (RadioGroup) parentView.findViewById(R.id.tabgroup);
		tabgroup.setOnCheckedChangeListener(this);
	}

	public void setOnTabChangedListener(OnTabChangedListener listen) {
		this.mTabChangedListener = listen;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.watermark:
			lastItem = ITEM_WATER;
			break;
		case R.id.tagmark:
			lastItem = ITEM_TAG;
			break;
		case R.id.filter:
			lastItem = ITEM_FILTER;
			break;
		case R.id.adjust:
			lastItem = ITEM_ADJUST;
			break;
		// An unknown id keeps the previous lastItem, and the listener is still told that previous
		// value.
		default:
			break;
		}
		if (mTabChangedListener != null) {
			mTabChangedListener.onTabChanged(lastItem);
		}
	}

	public int getCurrentTab() {
		return lastItem;
	}

	/**
	 * The position is not range-checked, so any int is stored and forwarded as given.
	 */
	public void setCurrentTab(int position) {
		this.lastItem = position;
		if(mTabChangedListener != null) {
			mTabChangedListener.onTabChanged(lastItem);
		}
	}

	public interface OnTabChangedListener {
		void onTabChanged(int currentTab);
	}
}
