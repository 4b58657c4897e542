/*
 * Shows text in a label that collapses to six lines when longer, with an arrow icon below it that
 * toggles between collapsed and full text. setText(CharSequence) first shows the full text, then
 * after a short delay counts the laid-out lines and collapses only if needed. The icon's tag holds
 * the state shared by setText and onClick: 0 for collapsed, 1 for expanded. An optional listener
 * hears each toggle.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PublicUtil;

/**
 * Can expand TextView width linear layout
 * 
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	private static final int MAX_LINE_COUNT = 6;

	private TextView label;
	private ImageView expandIcon;

	private OnExpandedListener mExpandListener;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The children are built in code: the label first, then a 40 by 20 dp icon placed 10 dp below
	 * it.
	 */
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		label = new TextView(context);
		label.setLayoutParams(params);
		label.setTextColor(getResources().getColor(R.color.text_darkgray));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.text_normal));
		label.setLineSpacing(
				PublicUtil.dip2px(context, 6), 1);
		// The ellipsis at the end marks truncated text while the label is collapsed.
		label.setEllipsize(TextUtils.TruncateAt.END);
		addView(label);
		
		expandIcon = new ImageView(context);
		int width = PublicUtil.dip2px(getContext(), 40);
		int height = PublicUtil.dip2px(getContext(), 20);
		params = new LayoutParams(width, height);
		params.topMargin = PublicUtil.dip2px(context, 10);
		expandIcon.setLayoutParams(params);
		expandIcon.setScaleType(ImageView.ScaleType.CENTER);
		expandIcon.setImageResource(R.drawable.ico_down_store);
		expandIcon.setOnClickListener(this);
		addView(expandIcon);
	}

	public void setText(CharSequence text) {
		label.setText(text);
		// The line limits are cleared first so the label can lay out at full length and report its
		// true line count.
		label.setMinLines(0);
		label.setMaxLines(Integer.MAX_VALUE);
		expandIcon.setTag(0);
		expandIcon.setVisibility(GONE);
		// The 100 ms delay lets layout run first; before layout, getLineCount can return 0 and the
		// text would never collapse. Short text keeps the icon hidden and the label unclickable.
		label.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (label.getLineCount() > MAX_LINE_COUNT) {
					expandIcon.setVisibility(VISIBLE);
					expandIcon.setImageResource(R.drawable.ico_down_store);
					label.setLines(MAX_LINE_COUNT);
					label.setOnClickListener(ExpandableTextView.this);
				}
			}
		}, 100);
	}
	

	public void setLabelGravity(int gravity) {
		if(label!=null) label.setGravity(gravity);
	}
	
	/**
	 * Only swaps the text; the tag, line limits and icon visibility stay as the previous setText
	 * left them.
	 */
	public void setText(int textResId) {
		label.setText(textResId);
	}

	public void setOnExpandedListener(OnExpandedListener listener) {
		mExpandListener = listener;
	}

	public interface OnExpandedListener {
		void onExpanded(boolean expanded);
	}

	@Override
	public void onClick(View v) {
		if (v == expandIcon || v == label) {
			// A missing tag counts as collapsed. Expanding removes the line cap, and collapsing
			// restores the six-line cap.
			if (expandIcon.getTag() == null || expandIcon.getTag().equals(0)) {
				expandIcon.setTag(1);
				label.setMaxLines(Integer.MAX_VALUE);
				expandIcon.setImageResource(R.drawable.ico_up_store);
				if (mExpandListener != null) {
					mExpandListener.onExpanded(true);
				}
			} else if (expandIcon.getTag().equals(1)) {
				expandIcon.setTag(0);
				label.setMaxLines(MAX_LINE_COUNT);
				expandIcon.setImageResource(R.drawable.ico_down_store);
				if (mExpandListener != null) {
					mExpandListener.onExpanded(false);
				}
			}
		}
	}
}
