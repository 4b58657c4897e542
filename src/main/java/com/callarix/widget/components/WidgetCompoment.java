package com.callarix.widget.components;

import android.graphics.PointF;

public interface WidgetCompoment<T> {

	/**
	 * getSupportHandle combines these names, as in "movezoomrotate" from DrawableWidget.
	 */
	public static final String SUPPORT_HANDLE_MOVE = "move";

	public static final String SUPPORT_HANDLE_ROTATE = "rotate";
	public static final String SUPPORT_HANDLE_ZOOM = "zoom";

	/**
	 * 该控件内容，当拖动结束后应用的内容对象
	 * 
	 * @return
	 */
	public T getContent();

	/**
	 * Nine matrix values for a drawable widget; null for a view widget.
	 */
	public float[] getShape();

	public float[] getPosition();

	/**
	 * 切换是否显示编辑框
	 */
	public void toggleFrame();

	/**
	 * 支持处理的手势
	 * 
	 * @return
	 */
	public String getSupportHandle();

	/**
	 * 做除绘画之外的初始化操作
	 * 
	 * @param width
	 * @param height
	 */
	public void initControllerParam(int width, int height);

	/**
	 * 选择了该控件
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isWidgetSelected(float x, float y);

	/**
	 * 是否显示该控件，只有显示出来的控件才去相应手势
	 * 
	 * @return
	 */
	public boolean isShow();

	/**
	 * 触摸级别，只有在该控件之下才能相应触摸事件
	 * 
	 * @return
	 */
	public int getTouchLevel();

	/**
	 * 根据拖动结果更新控件位置
	 * 
	 * @param dx
	 * @param dy
	 */
	public void move(float dx, float dy);

	/**
	 * DrawableWidget skips either argument when it is NaN; ViewWidget ignores both.
	 */
	public void scaleAndRotate(float scale, float degree);

	/**
	 * 图形的中心点
	 * 
	 * @return
	 */
	public PointF getMidPoint();
	
	public void formatMoveBound(int availableWidth, int availableHeight);
	/**
	 * A coordinate of -1 means centred for a drawable and far edge for a view. Other values are
	 * fractions of the controller size.
	 */
	public PointF getDefaultLoc();
}
