/*
 * Base for one tag line, holding the paint, path and tag text and measuring the text, while
 * subclasses set the view size and do the drawing. measureTag has to run before getWidth or
 * getHeight return anything useful, since it is what calls genViewSize.
 */
package com.callarix.widget.tags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.callarix.widget.R;

/**
 * 标签线分为三种样式：第一条向右上方延伸，第二条向右下方延伸，第三条向左下方延伸
 */
public abstract class TagsLineEntity
{
	/**
	 * Static, so every construction reloads these from resources and all line instances share the
	 * last values read.
	 */
	public static int		tag_line_width;
	public static int		tag_line_height;
	public static int		tag_font_padding_lr;
	public static int		tag_font_padding_tb;

	protected Path			path;
	protected Paint			paint;
	protected String		tag;

	private float			fontWidth;
	private float			fontHeight;

	protected int			width, height;

	public TagsLineEntity(Context context)
	{
		tag_line_width = context.getResources().getDimensionPixelSize(R.dimen.tag_line_width);
		tag_line_height = context.getResources().getDimensionPixelSize(R.dimen.tag_line_height);
		tag_font_padding_lr = context.getResources().getDimensionPixelSize(R.dimen.tag_font_padding_lr);
		tag_font_padding_tb = context.getResources().getDimensionPixelSize(R.dimen.tag_font_padding_tb);
		
		path = new Path();
		// One white paint serves both the stroked lines and the filled text; subclasses switch its
		// style before each draw.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(context.getResources().getDimension(R.dimen.tag_font_size));
		paint.setStrokeWidth(context.getResources().getDimension(R.dimen.tag_line_bold));
		paint.setShadowLayer(1, 1, 1, Color.BLACK);
	}

	public void measureTag(String tag)
	{
		this.tag = tag;
		// Null or empty text stores the tag but keeps the old sizes, and every draw then skips it.
		if(!TextUtils.isEmpty(tag))
		{
			fontWidth = paint.measureText(tag);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative, so descent minus ascent is the full text height, rounded up to
			// whole pixels.
			fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
			genViewSize();// 重新计算View开销的大小
		}
	}

	/**
	 * 返回字体的宽
	 */
	public float getFontWidth()
	{
		return fontWidth;
	}

	/**
	 * 返回字体的高
	 */
	public float getFontHeight()
	{
		return fontHeight;
	}

	/**
	 * 返回线的宽
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * 返回线的高
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * 生成View的尺寸
	 */
	protected abstract void genViewSize();

	public int getTBPadding()
	{
		return tag_font_padding_tb;
	}

	public abstract void draw(Canvas canvas, float sx, float sy, float percent);
}
