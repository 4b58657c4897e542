/*
 * Tag line that rises diagonally up and right from the start point, then runs right with its text
 * above the flat part.
 */
package com.callarix.widget.tags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * 第一条标签线：向右上方延伸
 */
public class TagsLineFirst extends TagsLineEntity
{

	public TagsLineFirst(Context context)
	{
		super(context);
	}
	
	protected void genViewSize()
	{
		// Width is the diagonal run plus the padded text; height adds the rise, both vertical
		// paddings and the text height.
		width = (int) (tag_line_width + 2 * tag_font_padding_lr + getFontWidth());
		height = (int) (tag_line_height + 2 * tag_font_padding_tb + getFontHeight());
	}

	public void draw(Canvas canvas, float sx, float sy, float percent)
	{
		if(!TextUtils.isEmpty(tag))
		{
			canvas.save();
			path.reset();
			path.moveTo(sx, sy);
			// Share of the total width taken by the diagonal; e.g. a run of 20 in a width of 100
			// gives 0.2, so percent 0.1 reaches half the rise and 0.6 adds a flat part out to sx +
			// 60.
			float part1width = (float) tag_line_width / width;
			float percentHeight = percent / part1width;

			float point1X = sx + (percent >= part1width ? tag_line_width : width * percent);
			float point1Y = sy - (percent >= part1width ? tag_line_height : tag_line_height * percentHeight);

			path.lineTo(point1X, point1Y);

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
			float fontY = sy - tag_line_height - tag_font_padding_tb;
			if(percent >= 0.95f)
			{
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(tag, fontX, fontY, paint);
			}
			canvas.restore();
		}
	}
}
