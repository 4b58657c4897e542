/*
 * Tag line that drops diagonally down and right from the start point, then runs right with its
 * text just above the flat part.
 */
package com.callarix.widget.tags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * 第二条标签线：向右下方延伸
 */
public class TagsLineSecond extends TagsLineEntity
{

	public TagsLineSecond(Context context)
	{
		super(context);
	}

	@Override
	protected void genViewSize()
	{
		width = (int) (tag_line_width + 2 * tag_font_padding_lr + getFontWidth());
		// Height counts only the drop and one vertical padding, not the text height.
		height = tag_line_height + tag_font_padding_tb;
	}

	public void draw(Canvas canvas, float sx, float sy, float percent)
	{
		if(!TextUtils.isEmpty(tag))
		{
			canvas.save();
			path.reset();
			path.moveTo(sx, sy);
			float part1width = (float) tag_line_width / width;
			float percentHeight = percent / part1width;

			float point1X = sx + (percent >= part1width ? tag_line_width : width * percent);
			float point1Y = sy + (percent >= part1width ? tag_line_height : tag_line_height * percentHeight);

			path.lineTo(point1X, point1Y);

			// The flat part appears once the diagonal is complete; width * percent is capped at
			// width because percent can pass 1.
			if(percent > part1width)
			{
				float dx = width * percent;
				if(dx > width)
					dx = width;

				float point2X = sx + dx;
				float point2Y = point1Y;

				path.lineTo(point2X, point2Y);
			}

			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

			float fontX = sx + tag_line_width + tag_font_padding_lr;
			float fontY = tag_line_height + sy - tag_font_padding_tb;
			// Text appears only from 0.95 on, so it shows near the end of the growth.
			if(percent >= 0.95f)
			{
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(tag, fontX, fontY, paint);
			}
			canvas.restore();
		}
	}
}
