/*
 * Flows labels into rows, starting a new row when the next label plus a 10 dp gap would exceed the
 * width. Each row is aligned left, centre or right by gravity. onMeasure lets FrameLayout measure
 * the children, then layoutChildren records each label's offset within its row and the total
 * height. onLayout adds each row's alignment offset to those positions. setTags replaces all
 * labels, each shown between '#' marks.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class RestaurantTagsContainView extends FrameLayout {

	private LayoutInflater mInflater;
	private List<LineView> lines;
	private int totalHeight;

	/**
	 * Gravity values; styled attribute index 0 chooses one, default 0 (centre).
	 */
	public static final int GRAVITY_LEFT = -1;
	public static final int GRAVITY_CENGER = 0;
	public static final int GRAVITY_RIGHT = 1;

	private int gravity = GRAVITY_CENGER;

	public RestaurantTagsContainView(Context context) {
		this(context, null);
	}

	public RestaurantTagsContainView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mInflater = LayoutInflater.from(getContext());
	}

	public RestaurantTagsContainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.restaurant_tagview);
		gravity = a.getInt(0, 0);
		a.recycle();
		mInflater = LayoutInflater.from(getContext());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (lines != null) {
			int lineCount = lines.size();
			if (lineCount > 0) {
				for (int i = 0; i < lineCount; i++) {
					LineView line = lines.get(i);

					// Centre offset is half the free width, e.g. width 600 and row 400 give 100;
					// left gives 0 and right gives 200.
					int lineLeft = (getMeasuredWidth() - line.lineWidth) / 2;

					if (gravity == GRAVITY_LEFT) {
						lineLeft = 0;
					} else if (gravity == GRAVITY_RIGHT) {
						lineLeft = getMeasuredWidth() - line.lineWidth;
					}

					int itemCount = line.children.size();
					for (int j = 0; j < itemCount; j++) {
						ItemView item = line.children.get(j);
						Point point = item.point;

						item.child.layout(point.x + lineLeft, point.y,
								point.x + lineLeft + item.child.getMeasuredWidth(), point.y + item.child.getMeasuredHeight());
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Fixes the measured width to the spec size so layoutChildren can read it for wrapping.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());

		layoutChildren();

		int measureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, measureSpec);
	}

	/**
	 * get the each line,and then get each item of current line
	 */
	private List<LineView> layoutChildren() {
		// Rows and height are rebuilt on every measure pass.
		if (lines != null) {
			lines.clear();
		}
		
		int childCount = getChildCount();
		totalHeight = 0;
		if (childCount > 0) {
			if (lines == null) {
				lines = new ArrayList<LineView>();
			}
			int lineWidth = 0;
			totalHeight = 0;
			int top = 0;
			int tw = PublicUtil.dip2px(getContext(), 10);
			int th = PublicUtil.dip2px(getContext(), 10);
			LineView line = null;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();

				// A new row starts for the first label or when gap plus label would overflow; a
				// label wider than the view still gets a row of its own.
				if (lineWidth == 0 || tw + childWidth + lineWidth > getMeasuredWidth()) {
					// if the child item is the first of this line

					if (line != null) {
						line.lineWidth = lineWidth;
					}

					lineWidth = childWidth;

					// Each row after the first sits one vertical gap below the height so far.
					top = totalHeight + (totalHeight == 0 ? 0 : th);
					line = new LineView();
					lines.add(line);

					ItemView item = new ItemView(new Point(0, top), child);

					// Row height is taken from the row's first label, e.g. gap 20 and labels 50
					// tall: row 1 at 0 (total 50), row 2 at 70 (total 120).
					totalHeight += ((top == 0 ? 0 : th) + child.getMeasuredHeight());
					line.addItem(item);
				} else {
					// Later labels go one gap right of the current row width.
					ItemView item = new ItemView(new Point(lineWidth + tw, top), child);
					line.addItem(item);
					lineWidth += (tw + childWidth);
				}
			}
			// Closes the width of the last row, which the loop never closes.
			if (line != null) {
				line.lineWidth = lineWidth;
			}
		}
		return lines;
	}

	/**
	 * A null or empty list leaves the view empty.
	 */
	public void setTags(List<String> tags) {
		removeAllViews();
		if (tags != null && tags.size() > 0) {
			for (int i = 0, count = tags.size(); i < count; i++) {
				String tag = tags.get(i);
				addTag(tag);
			}
		}
	}
	
	public void addTag(String tag){
		TextView label = (TextView) mInflater.inflate(R.layout.restaurant_tag_item_view, this, false);
		label.setText("#" + tag + "#");
		addView(label);
	}

	/**
	 * Requests layout so rows are realigned with the new gravity.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		requestLayout();
	}

	class LineView {
		int lineWidth;
		List<ItemView> children = new ArrayList<ItemView>();

		public void addItem(ItemView item) {
			children.add(item);
		}

		public void addItem(Point p, View c) {
			children.add(new ItemView(p, c));
		}

		public LineView() {

		}
	}

	class ItemView {
		Point point;
		View child;

		public ItemView(Point p, View c) {
			this.point = p;
			this.child = c;
		}
	}

}
