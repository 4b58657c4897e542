/*
 * Lays out child views in centered rows that wrap when the next child would overflow the content
 * width or the row already holds three. onMeasure decides the row breaks and records them by
 * tagging each row-starting child "line" plus its index and clearing the tags of all others.
 * onLayout reads those tags, so it depends on measure having run first. setHonors fills the
 * container with one inflated text view per string.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import java.util.ArrayList;
import java.util.List;

public class HonorContainerView extends ViewGroup{
	
	public HonorContainerView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
	}

	public HonorContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public HonorContainerView(Context context){
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = 0;
		heightSize += getPaddingTop();
		heightSize += getPaddingBottom();
		int maxHeight = 0;
		int xPos = getPaddingLeft();
		int count = getChildCount();
		int index = 0;
		for(int i = 0;i < count;i++){
			View view = getChildAt(i);
			// A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size,
			// unconstrained by the container.
			view.measure(0, 0);
			int childWidth = view.getMeasuredWidth();
			int childHeight = view.getMeasuredHeight();
			
			// With a 300 px content width and 100 px children, the third child brings xPos to 300
			// and still fits; the fourth reaches 400 and starts row two. Each finished row adds
			// its tallest child to the height.
			xPos += childWidth;
			if(childHeight > maxHeight){
				maxHeight = childHeight;
			}
			// start a new line when the row is full or already holds three items
			if(xPos > widthSpaceSize - getPaddingRight() || index == 3){
				xPos = childWidth + getPaddingLeft();
				heightSize += maxHeight;
				maxHeight = childHeight;
				index = 1;
				view.setTag("line" + i);
			}else{
				view.setTag(null);
				index++;
			}
		}
		
		// The last row's height is added here because no break follows it.
		heightSize += maxHeight;
		setMeasuredDimension(widthSpaceSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxHeight = 0;
		int yPos = getPaddingTop();
		int childCount = getChildCount();
		for(int i = 0; i < childCount;i++){
			View view = getChildAt(i);
			int height = view.getMeasuredHeight();
			// Untagged children join the current row. A tagged child first lays out the collected
			// row, then starts a new one and moves yPos down by the previous row's tallest height.
			if(view.getTag() == null){
				tempViews.add(view);
				if(height > maxHeight){
					maxHeight = height;
				}
			}else{
				layoutForLine(yPos, tempViews);
				tempViews.clear();
				tempViews.add(view);
				yPos +=  maxHeight;
				maxHeight = height;
			}
		}
		
		if(tempViews.size() > 0){
			layoutForLine(yPos, tempViews);
		}
		tempViews.clear();
	}
	
	/**
	 * Centers one row: margin is half the unused content width. For example, 360 px of content
	 * with two 100 px children gives a margin of 80, placing them at 80 to 180 and 180 to 280
	 * after the left padding. A row wider than the content gives a negative margin. All children
	 * in a row share its top edge.
	 */
	private void layoutForLine(int yPos,List<View> views){
		int lineWidth = 0;
		int xPos = getPaddingLeft();
		
		int count = views.size();
		for(int j = 0; j < count;j++){
			View view = views.get(j);
			lineWidth += view.getMeasuredWidth();
		}
		int parentWidth = getWidth();
		int margin = (parentWidth-getPaddingLeft()-getPaddingRight()-lineWidth)/2;
		xPos += margin;
		for(int j = 0; j < count;j++){
			View view = views.get(j);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			xPos += width;
			view.layout(xPos - width, yPos, xPos, yPos + height);
		}
	}
	
	/**
	 * Scratch list for the row being built, emptied at the end of each onLayout pass.
	 */
	private List<View> tempViews = new ArrayList<View>();
	
	/**
	 * A null list leaves the existing children in place; otherwise they are replaced, and an empty
	 * list clears the view. The inflated layout's root must be a TextView for the cast.
	 */
	public void setHonors(List<String> honors){
		if(honors != null){
			removeAllViews();
			for(int i = 0;i < honors.size();i++){
				TextView text = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.widget_honor_view, null);
				text.setText(honors.get(i));
				addView(text);
			}
		}
	}
}
