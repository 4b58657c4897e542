package com.callarix.widget.tags;

import android.graphics.PointF;

/**
 * 3个标签实体
 */
public interface ThreeTagEntity
{

	/**
	 * 返回第一个标签
	 */
	public String getFirstTag();

	/**
	 * 返回第二个标签
	 */
	public String getSecondTag();

	/**
	 * 返回第三个标签
	 */
	public String getThirdTag();

	/**
	 * 返回TAG标签中心位置对应的坐标
	 */
	public PointF getPosition();
	
	/**
	 * 更新标签位置
	 * 
	 * @param x
	 * @param y
	 */
	public void updatePosition(float x, float y);

	/**
	 * 返回要显示几个TAG
	 */
	public int getVisibleTagCount();
	
	/**
	 * 返回支持类型
	 */
	public SupportType getSupportType();
}
