/*
 * Wraps a TagMarkView as a movable widget, keeping the tag and an optional fixed position to
 * report when the layout changes.
 */
package com.callarix.widget.tags;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.callarix.widget.components.ViewWidget;

public class TagsMarkWidget extends ViewWidget<TagMarkView>
{

	private ThreeTagEntity	tag;
	private TagMarkView		markView;
	private float tagLeft = -1;
	private float tagTop = -1;
	

	public TagsMarkWidget(Context context)
	{
		super();
		markView = new TagMarkView(context);
		setContent(markView);
	}

	public void setTag(ThreeTagEntity tag)
	{
		this.tag = tag;
		markView.setTag(tag);
	}

	public ThreeTagEntity getTag()
	{
		return tag;
	}

	@Override
	public String getSupportHandle()
	{
		return "move";// 表示此widget只支持移动
	}

	@Override
	public PointF getDefaultLoc()
	{
		return null;
	}

	@Override
	public void formatMoveBound(int n, int m)
	{
		RectF bd = getBounds();
		float ndx = 0, ndy = 0;
		// Shifts the bounds back inside 0..n by 0..m; e.g. left -15 moves 15 right, and right 330
		// with n 320 moves 10 left. Left and top are checked before right and bottom and win when
		// both overflow.
		if(bd.left < 0)
		{
			ndx = 0 - bd.left;
		}
		else if(bd.right > n)
		{
			ndx = n - bd.right;
		}

		if(bd.top < 0)
		{
			ndy = 0 - bd.top;
		}
		else if(bd.bottom > m)
		{
			ndy = m - bd.bottom;
		}

		if(ndx != 0 || ndy != 0)
		{
			move(ndx, ndy);
		}
	}

	@Override
	protected float[] onLayoutChanged()
	{
		// -1 marks an unset coordinate, so a real -1 also reads as unset.
		if(tagLeft != -1 && tagTop != -1)
			return new float[]{tagLeft, tagTop};
		return null;
	}
	
	public void setTagPosition(float l, float t){
		tagLeft = l;
		tagTop = t;
	}
	
	public void refreshLayout(){
		refreshContentLayout();
	}
}
