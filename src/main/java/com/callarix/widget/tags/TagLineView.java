/*
 * Custom view that draws up to three tag lines spreading out from a shared start point and sizes
 * itself around them. setMarkTag builds one line object per visible tag and measures its text,
 * then fixes the start point from the mark size resource. onMeasure derives the view size from the
 * line sizes. onDraw draws every present line from that point at the current growth progress,
 * which drawInAnim updates.
 */
package com.callarix.widget.tags;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.callarix.widget.R;

public class TagLineView extends View
{
	/**
	 * Mark size in pixels, set in setPosition from tag_bg_size.
	 */
	private int markWidth, markHeight;

	private TagsLineFirst firstLine;
	private TagsLineSecond secondLine;
	private TagsLineThird thirdLine;

	private ThreeTagEntity tag;

	/**
	 * Growth progress passed to each line's draw; at 1 the lines are drawn in full with their
	 * text.
	 */
	private float animPercent = 1.0f;

	private float centerX, centerY;

	public TagLineView(Context context)
	{
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = 0, height = 0;
		if(tag != null)
		{
			int w_1 = 0;
			int h_1 = 0;
			int w_2 = 0;
			int h_2 = 0;
			if(firstLine != null)
			{
				w_1 = firstLine.getWidth();
				h_1 = firstLine.getHeight();
				width = w_1 + markWidth;
				height = h_1 + markHeight / 2;
			}

			if(secondLine != null)
			{
				w_2 = secondLine.getWidth();
				h_2 = secondLine.getHeight();
				width = Math.max(w_1, w_2) + markWidth;
				height = h_1 + h_2;
			}

			// With three lines the third extends left, so its width takes the place of the mark
			// width on that side; e.g. w1 100, w2 80, w3 90 gives width 190.
			if(thirdLine != null)
			{
				int w_3 = thirdLine.getWidth();
				int h_3 = thirdLine.getHeight();
				width = Math.max(w_1, w_2) + w_3;
				height = Math.max(h_2, h_3) + h_1;
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(firstLine != null)
			firstLine.draw(canvas, centerX, centerY, animPercent);

		if(secondLine != null)
			secondLine.draw(canvas, centerX, centerY, animPercent);

		if(thirdLine != null)
			thirdLine.draw(canvas, centerX, centerY, animPercent);
	}

	private void setPosition(int mw, int mh)
	{
		markWidth = mw;
		markHeight = mh;
		if(tag != null)
		{
			int tagCount = tag.getVisibleTagCount();
			if(tagCount == 1)
			{
				centerX = mw;
				// Example: first line height 50, padding 6 and mark 30 give centerY 50 + 6 - 15 =
				// 41.
				centerY = firstLine.getHeight() + firstLine.getTBPadding() - mh / 2;
			}
			else if(tagCount == 2)
			{
				centerX = mw;
				centerY = firstLine.getHeight() + firstLine.getTBPadding() - mh / 2;
			}
			else if(tagCount == 3)
			{
				// The third line runs left from the start point, so the start point sits that
				// line's width in from the left edge.
				centerX = thirdLine.getWidth();
				centerY = firstLine.getHeight() + firstLine.getTBPadding() - mh / 2;
			}
		}
		invalidate();
	}

	public void setMarkTag(ThreeTagEntity t)
	{
		this.tag = t;
		if(tag != null)
		{
			int len = t.getVisibleTagCount();
			if(len >= 1)
			{
				firstLine = new TagsLineFirst(getContext());
				String s = t.getFirstTag();
				firstLine.measureTag(s);
			}
			if(len >= 2)
			{
				secondLine = new TagsLineSecond(getContext());
				String s = t.getSecondTag();
				secondLine.measureTag(s);
			}
			else
			{
				secondLine = null;
			}
			if(len == 3)
			{
				thirdLine = new TagsLineThird(getContext());
				String s = t.getThirdTag();
				thirdLine.measureTag(s);
			}
			else if(len < 3)
			{
				thirdLine = null;
			}
			int mW = getResources().getDimensionPixelSize(R.dimen.tag_bg_size);
			int mH = mW;
			setPosition(mW, mH);
		}else{
			firstLine = null;
			secondLine = null;
			thirdLine = null;
		}
		requestLayout();
	}

	public void drawInAnim(float percent)
	{
		animPercent = percent;
		invalidate();
	}

	public TagsLineFirst getFirstLine()
	{
		return firstLine;
	}

	public float getCenterX()
	{
		return centerX;
	}

	public float getCenterY()
	{
		return centerY;
	}
}
