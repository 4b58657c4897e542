/*
 * Lays out tag labels in wrapping rows and lets the user pick one. setTags and addTag inflate one
 * selectable item per string and store the string as the item's view tag. Measuring walks the
 * children with the same row-breaking rule as layout to compute the total height, so the two
 * methods must stay in step. Each child gets a fixed height and a minimum width of one column out
 * of mMaxColumn. A tap or select() clears the previous item's selected state and marks the new
 * one; only taps notify the listener.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callarix.R;

import java.util.List;

public class TagSelectedView extends FrameLayout implements View.OnClickListener {
    /**
     * Used only for the minimum child width: the measured width is split into 4 columns less 3
     * gaps, and longer labels still take more room.
     */
    private int mMaxColumn = 4;
    private int mVERTICALSpacing = 0;
    private int mHORIZONTALSpacing = 0;
    private int mItemHeight;
    private LayoutInflater mInflater;

    private OnItemSelectedListener mItemListener;
    private String mCurrentTag;

    public TagSelectedView(Context context) {
        super(context);
        init();
    }

    public TagSelectedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TagSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Spacings and item height are converted from dp once at construction; at density 2.0 the
        // 20 dp horizontal gap is 40 px.
        int hor_spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        int ver_spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        mVERTICALSpacing = ver_spacing;
        mHORIZONTALSpacing = hor_spacing;
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mItemListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is fixed from the spec before measureChildren runs, because its row-breaking
        // reads getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
        int setHeight = measureChildren(widthMeasureSpec);
        // The height from super is replaced by the computed rows' height, so it grows with the
        // number of rows.
        setMeasuredDimension(
                getMeasuredWidth(),
                setHeight
                );
    }

    private int measureChildren(int widthMeasureSpec) {
        int height = 0;
        int childCount = getChildCount();
        int item_height = mItemHeight;
        if (childCount > 0) {
            int x = 0;
            int line_count = 1;
            // Example: width 400 with 20 px gaps gives (400 - 3*20) / 4 = 85 px per column.
            int column_width = (getMeasuredWidth() - (mMaxColumn - 1) * mHORIZONTALSpacing)
                    / mMaxColumn;
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                v.setMinimumWidth(column_width);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST);
                // Every child is forced to the item height so rows are uniform, which
                // layoutChildren relies on when it places row tops from the row index alone.
                int childHeightSpec = MeasureSpec.makeMeasureSpec(item_height, MeasureSpec.EXACTLY);
                v.measure(childWidthSpec, childHeightSpec);
                // The first item in a row gets no leading gap.
                int spacing = x == 0 ? 0 : mHORIZONTALSpacing;
                // An item that would pass the right edge starts a new row, where x restarts at
                // that item's width.
                if (x + spacing + v.getMeasuredWidth() > getMeasuredWidth()) {
                    line_count++;
                    x = v.getMeasuredWidth();
                } else {
                    x += spacing + v.getMeasuredWidth();
                }
            }
            // Example: 3 rows of 30 px items with 10 px gaps give 3*30 + 2*10 = 110 px; no
            // children give 0.
            height = line_count * item_height + (line_count - 1) * mVERTICALSpacing;
        }
        return height;
    }

    private void layoutChildren() {
        int childCount = getChildCount();
        if (childCount > 0) {
            int x = 0;
            int t = 0;
            for (int i = 0, line_count = 1; i < childCount; i++) {
                View v = getChildAt(i);
                int spacing = x == 0 ? 0 : mHORIZONTALSpacing;
                if (x + spacing + v.getMeasuredWidth() > getMeasuredWidth()) {
                    line_count++;
                    // Example: with a 30 px item height and a 10 px gap, the third row's top is 2
                    // * (30 + 10) = 80 px.
                    t = (line_count - 1) * (mItemHeight + mVERTICALSpacing);
                    x = 0;
                    // A wrapped item starts at the left edge with no leading gap.
                    v.layout(x, t, x + v.getMeasuredWidth(), t + v.getMeasuredHeight());
                    x = v.getMeasuredWidth();
                } else {
                    t = (line_count - 1) * (mItemHeight + mVERTICALSpacing);
                    v.layout(x + spacing, t, x + spacing + v.getMeasuredWidth(), t
                            + v.getMeasuredHeight());

                    x += spacing + v.getMeasuredWidth();
                }
            }
        }
    }

    public void setTags(List<String> strings) {
        // mCurrentTag survives the rebuild, but the new items are not marked selected until select
        // is called again.
        removeAllViews();
        if (strings != null) {
            int size = strings.size();
            for (int i = 0; i < size; i++) {
                addTag(strings.get(i));
            }
        }
    }

    public void addTag(String tag) {
        TextView item = (TextView) mInflater.inflate(R.layout.selectable_tag_item_view, this,
                false);
        item.setText(tag);
        item.setTag(tag);
        item.setOnClickListener(this);
        addView(item);
        // requestLayout makes the next measure pass count the new item and recompute the height.
        requestLayout();
    }

    public void select(String tag) {
        unSelect(mCurrentTag);
        mCurrentTag = tag;
        if (!TextUtils.isEmpty(mCurrentTag)) {
            // findViewWithTag compares with equals and returns the first match, so with duplicate
            // tag strings only one item is marked.
            View v = findViewWithTag(mCurrentTag);
            if (v != null) {
                v.setSelected(true);
            }
        }
    }

    private void unSelect(String tag) {
        // Null or empty tags are skipped, so the first selection has nothing to clear.
        if (!TextUtils.isEmpty(tag)) {
            View v = findViewWithTag(tag);
            if (v != null) {
                v.setSelected(false);
            }
        }
    }

    public String getCurrentSelected() {
        return mCurrentTag;
    }

    @Override
    public void onClick(View v) {
        // The old item is found through its tag, but the tapped view is marked directly, so the
        // exact item tapped is selected even when tag texts repeat.
        unSelect(mCurrentTag);
        v.setSelected(true);
        // Every item's tag is the string it was added with, so this yields that text.
        mCurrentTag = v.getTag().toString();
        if (mItemListener != null) {
            mItemListener.onItemSelected(this, v, mCurrentTag);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(TagSelectedView parent, View selected, String tag);
    }
}
