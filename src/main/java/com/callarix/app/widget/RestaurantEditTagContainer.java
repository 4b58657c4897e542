/*
 * Lays out editable tags in a grid with a fixed column count. Each tag is two consecutive
 * children: a TextView and an ImageView delete icon. The icon's plain tag is the text, a keyed tag
 * points back to the TextView, and both views carry an editable flag. onMeasure rebuilds rows of
 * LineItem positions through layoutChildren. onLayout places the views and applies edit mode,
 * enabling or disabling texts and showing or hiding icons. Clicking an icon deletes its tag and
 * notifies OnTagChangedListener; clicking a text may toggle its selection and notifies
 * OnItemClickListener.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;

import java.util.ArrayList;
import java.util.List;

public class RestaurantEditTagContainer extends ViewGroup implements View.OnClickListener {

	/**
	 * Columns per row unless setMaxColumn changes it.
	 */
	private static final int DEFAULT_MAX_COLUMN_COUNT = 4;

	private OnItemClickListener mItemListener;
	private OnTagChangedListener mTagChangedListener;
	private LayoutInflater mInflater;

	private int mIconSize;
	private int mLinesCount;
	private int mMaxColumn = DEFAULT_MAX_COLUMN_COUNT;

	private int mColumnSpacing;
	private int mRowSpacing;

	private int mColumnHeight;
	
	private int mParentPadding;
	
	/**
	 * Read from styled attribute index 0, default false; texts react to clicks only when true.
	 */
	private boolean mItemClickable;

	private boolean mEditMode;

	/**
	 * Rows of the last measure pass; onLayout reads positions from here.
	 */
	private List<LineItem> mLines;
	
	/**
	 * When false, every click on a text clears its selection instead of toggling it.
	 */
	private boolean mSelectedable=true;

	public RestaurantEditTagContainer(Context context) {
		super(context);
		init();
	}

	public RestaurantEditTagContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RestaurantEditTagContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.restaurant_edittag);
		mItemClickable = a.getBoolean(0, false);
		a.recycle();
	}

	/**
	 * Converts fixed dp sizes to pixels, e.g. at density 2: column spacing 8, row spacing 40, row
	 * height 60, padding 40 and icon 28 px.
	 */
	private void init() {
		final Resources resources = getContext().getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		mColumnSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
		mRowSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		mColumnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
		mParentPadding=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		mIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
		mInflater = LayoutInflater.from(getContext());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLines != null && mLines.size() > 0) {
			int linesSize = mLines.size();
			for (int i = 0; i < linesSize; i++) {
				LineItem line = mLines.get(i);
				for (int j = 0; j < line.count; j++) {
					Point point = line.points[j];
					TextView child = (TextView) line.views[j];
					
					// Tags flagged not editable are disabled in edit mode and enabled outside it;
					// tags flagged editable or with no flag are always enabled.
					if (child.getTag(R.id.selected_enable_tag) != null && !child.getTag(R.id.selected_enable_tag).equals(true)) {
						if (mEditMode) {
							child.setEnabled(false);
						} else {
							child.setEnabled(true);
						}
					}else{
						child.setEnabled(true);
					}

					child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());

					View close = line.closes[j];
					if (close != null) {
						// Centres the icon on the text's top-right corner, e.g. a 28 px icon on a
						// text with right 200 and top 40 spans x 186..214 and y 26..54.
						int closeLeft = child.getRight() - close.getMeasuredWidth() / 2;
						int closeTop = child.getTop() - close.getMeasuredHeight() / 2;
						close.layout(closeLeft, closeTop, closeLeft + close.getMeasuredWidth(), closeTop + close.getMeasuredHeight());
						// Only editable tags show their icon in edit mode; bringToFront moves the
						// icon to the end of the child list so it draws over neighbouring views,
						// which also changes the child order the next measure walks.
						if (mEditMode && close.getTag(R.id.selected_enable_tag).equals(true)) {
							close.setVisibility(View.VISIBLE);
							close.bringToFront();
						} else {
							close.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sets the measured width first, because layoutChildren derives item width from
		// getMeasuredWidth.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int layoutHeight = layoutChildren();
		int measureSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, measureSpec);
	}

	private int layoutChildren() {
		int layoutHeight = 0;
		int childCount = getChildCount();

		if (childCount > 0) {
			if (mLines == null) {
				mLines = new ArrayList<LineItem>();
			} else {
				mLines.clear();
			}
			
			// each tag is a text view plus its close icon
			mLinesCount = childCount/2 / mMaxColumn + ((childCount/2 % mMaxColumn) == 0 ? 0 : 1);

			// Equal widths after padding and gaps, e.g. width 720, padding 40, spacing 8, 4
			// columns: (720 - 80 - 24) / 4 = 154.
			int itemWidth = (getMeasuredWidth() - mParentPadding * 2 - mColumnSpacing * (mMaxColumn - 1)) / mMaxColumn;
			int itemWidthSpces = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
			int itemHeightSpces = MeasureSpec.makeMeasureSpec(mColumnHeight, MeasureSpec.EXACTLY);
			
			
			int iconSpecs = MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY);
			
			LineItem line = null;
			int childLeft = mParentPadding;
			int childTop = mParentPadding;

			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);

				// Icons are skipped here and measured through their text instead.
				if (!(child instanceof TextView)) {
					continue;
				} else {
					child.measure(itemWidthSpces, itemHeightSpces);
					if (line == null) {
						line = new LineItem(mMaxColumn);
						mLines.add(line);
					}
					
					// Finds the icon whose plain tag equals this text; with duplicate texts the
					// first matching icon is used.
					View close = findViewWithTag(((TextView)child).getText().toString());
					close.measure(iconSpecs, iconSpecs);
					// addItem refuses once the row holds mMaxColumn items; the item then starts a
					// new row at the left padding, one row height plus row spacing lower.
					boolean success = line.addItem(child, close, childLeft, childTop);
					if (success) {
						childLeft += (mColumnSpacing + itemWidth);
					} else {
						line = new LineItem(mMaxColumn);
						mLines.add(line);
						childLeft = mParentPadding;  //preset the left edge
						childTop += (mRowSpacing + mColumnHeight);//add the row spacing
						line.addItem(child, close, childLeft, childTop);
						childLeft += (mColumnSpacing + itemWidth);//add the column spacing
					}
				}
			}

			// Counts only the top padding, e.g. 2 rows at density 2: 40 + 60 * 2 + 40 = 200; with
			// no children the height is 0.
			layoutHeight = mParentPadding + mColumnHeight * mLinesCount + (mLinesCount - 1) * mRowSpacing;

		}
		return layoutHeight;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemListener = listener;
	}
	
	public int getMaxColumn() {
		return mMaxColumn;
	}

	/**
	 * No relayout is requested; the new count applies at the next measure.
	 */
	public void setMaxColumn(int maxColumn) {
		this.mMaxColumn = maxColumn;
	}

	public int getLines() {
		return mLinesCount;
	}
	
	public void setSelectedable(boolean selectedable){
		this.mSelectedable = selectedable;
	}

	/**
	 * Adds the text and then its icon as adjacent children, requests layout and reports
	 * onTagAdded; it always returns true.
	 */
	public boolean addTag(String text,boolean editable) {
		TextView item = (TextView) mInflater.inflate(R.layout.edit_tag_item_view, this, false);
		
		// Outside edit mode the enabled state is left alone; onLayout sets it either way.
		if(mEditMode){
			item.setEnabled(editable);
		}
		item.setTag(R.id.selected_enable_tag, editable);
		item.setText(text);
		item.setOnClickListener(this);
		addView(item);

		ImageView close = new ImageView(getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		close.setLayoutParams(layoutParams);
		close.setImageResource(R.drawable.ico_delete_tag);
		// The plain tag is the tag text, used by findViewWithTag and by onClick to find and delete
		// the pair.
		close.setTag(text);
		close.setTag(R.id.restaurant_tag_point_id, item);
		close.setTag(R.id.selected_enable_tag, editable);
		if(mEditMode){
			close.setEnabled(editable);
		}
		close.setOnClickListener(this);
		addView(close);
		
		requestLayout();
		if (mTagChangedListener != null)
			mTagChangedListener.onTagAdded(text);
		return true;
	}

	/**
	 * Relies on every tag being a text and icon pair.
	 */
	public int getTagCount() {
		return getChildCount()/2;
	}

	public void toggleEditMode() {
		if (mEditMode) {
			mEditMode = false;
		} else {
			mEditMode = true;
		}
		changeEditMode();
	}

	public boolean isEditMode() {
		return this.mEditMode;
	}

	public void setEditMode(boolean editMode) {
		this.mEditMode = editMode;
		changeEditMode();
	}

	/**
	 * Removes both views of the pair found through the icon; it returns true even when no tag
	 * matched and does not notify the listener (onClick does).
	 */
	public boolean deleteTag(String text) {
		if (!TextUtils.isEmpty(text)) {
			View close = findViewWithTag(text);
			if(close != null){
				View textView = (View) close.getTag(R.id.restaurant_tag_point_id);
				removeView(textView);
				removeView(close);
				requestLayout();
			}
		}
		return true;
	}

	/**
	 * Returns true only when a tag with this text was found and its text view updated.
	 */
	public boolean selecteTag(String text, boolean selected) {
		if (!TextUtils.isEmpty(text)) {
			View close = findViewWithTag(text);
			if (close != null) {
				View textView = (View) close.getTag(R.id.restaurant_tag_point_id);
				textView.setSelected(selected);
				requestLayout();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Walks backwards so removals do not shift indexes still to be visited; texts and icons both
	 * carry the flag, so whole pairs go.
	 */
	public void removeAllEditable() {
		int childCount = getChildCount();
		if (childCount > 0) {
			for(int i=childCount-1;i>=0;i--){
				View child = getChildAt(i);
				if (child.getTag(R.id.selected_enable_tag).equals(true)) {
					removeView(child);
				}
			}
		}
	}

	/**
	 * Collects texts of editable tags only, in child order.
	 */
	public List<String> getTags() {
		List<String> tags = new ArrayList<String>();
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child instanceof TextView) {
					Object isEditable = child.getTag(R.id.selected_enable_tag);
					if (isEditable.equals(true)) {
						String text = ((TextView) child).getText().toString();
						tags.add(text);
					}
				}
			}
		}
		return tags;
	}

	/**
	 * One grid row: parallel fixed-size arrays of position, text view and icon, filled up to
	 * count.
	 */
	class LineItem {

		View[] views;
		Point[] points;
		View[] closes;

		int count = 0;

		public LineItem(int maxcolumn) {
			points = new Point[maxcolumn];
			views = new View[maxcolumn];
			closes = new View[maxcolumn];
			count = 0;
		}

		public boolean addItem(View view, View close, int left, int top) {
			// Full when count has reached the column capacity.
			if (count > points.length - 1) {
				return false;
			} else {
				Point point = new Point(left, top);
				points[count] = point;
				views[count] = view;
				closes[count] = close;
				count++;
			}
			return true;
		}
	}

	/**
	 * Only relayouts; onLayout applies the enabled states and icon visibility for the current
	 * mode.
	 */
	private void changeEditMode() {
		requestLayout();
	}
	
	public void setItemClickable(boolean itemClickable) {
		mItemClickable = itemClickable;
	}
	
	public void setOnTagChangedListener(OnTagChangedListener listener) {
		this.mTagChangedListener = listener;
	}
	

	@Override
	public void onClick(View v) {
		// Icons are the only ImageView children, so this branch deletes by the icon's text tag and
		// then reports onTagDelete.
		if(v instanceof ImageView){
			deleteTag(v.getTag().toString());
			if(mTagChangedListener != null){
				mTagChangedListener.onTagDelete(v.getTag().toString());
			}
		}else if(v instanceof TextView && mItemClickable){
			if (mSelectedable) {
				if (v.isSelected()) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
				}
			} else {
				v.setSelected(false);
			}
			
			// Reports the text and its selection state after the click.
			if(mItemListener != null)
				mItemListener.onItemClicked(this, ((TextView)v).getText().toString(),v.isSelected());
		}
	}

	public static interface OnItemClickListener {
		void onItemClicked(RestaurantEditTagContainer pParent, String pText, boolean pCheckstate);
	}
	
	public static interface OnTagChangedListener {
		void onTagDelete(String tags);

		void onTagAdded(String text);
	}
}
