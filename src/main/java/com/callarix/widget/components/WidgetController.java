/*
 * A FrameLayout that hosts widgets through a WidgetCompomentManager: view widgets become child
 * views, and drawable widgets are painted directly in dispatchDraw beneath those children. Each
 * touch event first goes to a GestureDetector for tap and long-press handling, then to
 * onTouchEvent. There, a down event selects a widget and picks drag or zoom mode, and move events
 * apply relative moves or scale-and-rotate steps to the manager's movable or zoomable widget. The
 * mode, the last touch point, the last finger spacing and the point1/point2 line are state carried
 * from one event to the next. Every up or cancel event restarts the manager's auto-deselect timer.
 */
package com.callarix.widget.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;

public class WidgetController extends FrameLayout {
    private WidgetCompomentManager mWidgetManager;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /**
     * Set on a down or pointer-down event, read on move events, and reset to MODE_NONE on up or
     * cancel.
     */
    private int mode = MODE_NONE;
    /**
     * Pivot for single-finger zoom from the zoom icon. It is null outside a gesture and is filled
     * lazily by handleZoom when a two-finger zoom starts without it.
     */
    private PointF midPoint = null;
    /**
     * point1 and point2 hold the previous finger line. calDegree measures rotation against this
     * line, so it is set before the first zoom move and updated after each one.
     */
    private PointF point1 = new PointF();
    private PointF point2 = new PointF();
    /**
     * Finger distance at the previous zoom event. Each zoom move divides by it, so scaling is
     * applied step by step.
     */
    private float mLastSpacing;
    /**
     * Touch position at the previous event. Each drag applies only the difference from it.
     */
    private float mLastX;
    private float mLastY;

    private GestureDetector mDesture;
    private OnViewClickListener mViewListener;
    private OnWidgetChangedListener mWidgetChangedListener;

    
    public interface OnViewClickListener{
        void onClick(WidgetCompoment widget);
        void onLongClick(WidgetCompoment widget);
    }
    
    public interface OnWidgetChangedListener{
        void onWidgetRemoveListener(WidgetCompoment widget);
        /** this point not center point, this point is the left-top point of the widght*/
        void onPositionChanged(WidgetCompoment widget, float relativeX, float relativeY);
        
        /**
         * return the widget change the rotate, scale, and return the absolute value of the original bitmap 
         * 
         * @param widget
         * @param values
         */
        void onShapeChanged(WidgetCompoment widget, float[] values);
        
    }
    
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the GestureDetector keep tracking the gesture, so it
            // can report confirmed taps and long presses.
            return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returns true only when a view widget was tapped. Otherwise a selected drawable is
            // deleted if its delete icon was hit, or a fresh clearing selection is made at the
            // point. In both of those cases the method returns false, which onTouchEvent ignores.
            boolean isConsumed = true;
            WidgetCompoment w = mWidgetManager.isClickViewWidget(e.getX(), e.getY());
            if (w != null) {
                if (mViewListener != null) {
                    mViewListener.onClick(w);
                }
            }else{
                if (mWidgetManager.isDrawableWidgetSelected()) {
                    DrawableWidget dwidget = mWidgetManager.getCurrentDrawableWidget();
                    if (dwidget.isClickDeleteIcon(e.getX(), e.getY())) {
                        // Going through the controller also detaches any child view and drops the
                        // selection. invalidate is needed because drawables are painted in
                        // dispatchDraw rather than as children.
                        removeWidget(dwidget);
                        invalidate();
                        if (mWidgetChangedListener != null) {
                            mWidgetChangedListener.onWidgetRemoveListener(dwidget);
                        }
                    }else{
                        handleSelectWidget(e.getX(), e.getY(), true);
                    }
                }
                isConsumed = false;
            }
            
            return isConsumed;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // w is null when nothing was hit, and the listener still receives the call with that
            // null.
            WidgetCompoment w = mWidgetManager.isLongClickViewWidget(e.getX(), e.getY());
            if (mViewListener != null) {
                mViewListener.onLongClick(w);
            }
        }
    };
    
    public WidgetController(Context context) {
        super(context);
        init();
    }

    public WidgetController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mWidgetManager = new WidgetCompomentManager();
        mDesture = new GestureDetector(getContext(), gestureListener);
    }
    
    public void selectWidget(WidgetCompoment widget){
        if (widget != null) {
            mWidgetManager.selectWidget(widget);
        }
    }
    
    public void addWidget(WidgetCompoment widget){
        // The measured size is 0 before the first layout pass. The fallback is the screen width
        // with a square height, e.g. a 1080-pixel-wide screen gives 1080 by 1080.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if(width == 0){
            width = getResources().getDisplayMetrics().widthPixels;
        }
        
        if(height == 0){
            height = width;
        }
        
        if (widget != null) {
            // The widget is registered first, then its content is attached for view widgets, then
            // it is sized. The listener hears the initial shape only when getShape is non-null.
            mWidgetManager.addWidget(widget);
            
            if(widget instanceof ViewWidget){
                ViewWidget fwidget = (ViewWidget) widget;
                addView(fwidget.getContent());
            }
            widget.initControllerParam(width, height);
            
            if (mWidgetChangedListener != null) {
                float[] values = widget.getShape();
                if (values != null) {
                    mWidgetChangedListener.onShapeChanged(widget, values);
                }
            }
        }
    }
    
    public void removeWidget(WidgetCompoment widget){
        if(widget != null){
            if(widget instanceof ViewWidget){
                removeView(((ViewWidget)widget).getContent());
            }
            mWidgetManager.removeWidget(widget);
        }
    }
    
    public void removeAllDrawableWidget(){
        // The manager returns a separate list, so removing widgets from the manager while walking
        // it does not disturb the loop.
        List<DrawableWidget> widget = mWidgetManager.getDrawableWidgets();
        if(widget != null){
            int size = widget.size();
            if(size>0){
                for(int i = size - 1; i >= 0; i--){
                    DrawableWidget temp = widget.get(i);
                    removeWidget(temp);
                }
            }
        }
        // A redraw is needed because the removed drawables were painted in dispatchDraw, not as
        // child views.
        invalidate();
    }
    
    public void setOnViewClickListener(OnViewClickListener listener){
        mViewListener = listener;
    }
    
    public void setOnWidgetChangedListener(OnWidgetChangedListener listener){
        mWidgetChangedListener = listener;
    }
    
    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawables are painted in insertion order before super.dispatchDraw, so the child views
        // of view widgets appear above all drawable widgets.
        List<DrawableWidget> widget = mWidgetManager.getDrawableWidgets();
        if(widget != null){
            int size = widget.size();
            if(size>0){
                for(int i = 0; i < size; i++){
                    DrawableWidget temp = widget.get(i);
                    temp.getContent().draw(canvas);
                }
            }
        }
        super.dispatchDraw(canvas);
    }

    /**
     * calculate the distance between two points
     * 
     * @return
     */
    private float calSpacing(float x1, float y1, float x2, float y2) {
        // Euclidean distance, e.g. from (0,0) to (3,4) gives 5.
        float x = x2 - x1;
        float y = y2 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * calculate the degree between two point
     * 
     * @return
     */
    public float calDegree(float x1, float y1, float x2, float y2) {
        // Gives the angle between the new finger line and the previous line (point1 to point2)
        // folded into ±90° through tan(a-b). For example,
        // a previous slope of 0 and a new slope of 1 gives 45°.
        double diff = Math.atan2(y2 - y1, x2 - x1) - Math.atan2(point2.y - point1.y, point2.x - point1.x);
        // Folding through tan also absorbs the jump where atan2 wraps at ±180°. For example, a
        // previous angle of 170° and a new one of -170° give a raw difference of -340°, which
        // comes out as 20°.
        double tanc = Math.tan(diff);
        float condegree =  (float) Math.toDegrees((float) Math.atan(tanc));
        return condegree;
    }

    /**
     * select the widegt according x,y condition if select the drawablewidget,
     * then mode = MODE_DRAG
     * 
     * @param x
     * @param y
     */
    private void handleSelectWidget(float x, float y, boolean isClear) {

        // Drag mode needs a drawable selection after the search. With isClear false, a drawable
        // that was already selected still counts even when the point missed.
        mWidgetManager.selectWidget(x, y, isClear);
        if(mWidgetManager.isDrawableWidgetSelected()){
            mode = MODE_DRAG;
        }else{
            mWidgetManager.clearSelected();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. This method always returns true, so the controller
        // consumes all touches.
        mDesture.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mLastX = x;
            mLastY = y;
            // A hit on a level 0 widget goes straight to drag mode. Otherwise, with a drawable
            // already selected, touching its zoom icon starts a single-finger zoom around its mid
            // point. Any other touch searches for another drawable without clearing the current
            // one.
            boolean state = mWidgetManager.downSelected(x, y);
            if(state){
                mode = MODE_DRAG;
            }else{
                mode = MODE_NONE;
                if(mWidgetManager.isDrawableWidgetSelected()){
                    DrawableWidget dwidget = mWidgetManager.getCurrentDrawableWidget();
                    mode = MODE_DRAG;
                    if(dwidget.hitZoomIcon(x, y)){
                        mode = MODE_ZOOM;
                        midPoint = dwidget.getMidPoint();
                        // Spacing and line run from the mid point to the finger, matching the
                        // single-pointer case in handleZoom, so the first move is measured against
                        // this press.
                        mLastSpacing = calSpacing(midPoint.x, midPoint.y, event.getX(), event.getY());
                        point1.set(midPoint.x, midPoint.y);
                        point2.set(event.getX(), event.getY());
                    }else{
                        handleSelectWidget(event.getX(), event.getY(), false);
                    }
                }else{
                    handleSelectWidget(event.getX(), event.getY(), true);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger switches to two-finger zoom, measured between pointers 0 and 1. It
            // is ignored when nothing is selected.
            if (mWidgetManager.isAnytingSelected()) {
                mode = MODE_ZOOM;
                mLastSpacing = calSpacing(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                point1.set(event.getX(0), event.getY(0));
                point2.set(event.getX(1), event.getY(1));
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // The manager supplies whichever selection supports the handle, preferring the view
            // widget, and nothing moves if neither supports it.
            if (mode == MODE_DRAG) {
                    WidgetCompoment widget = mWidgetManager.getmoveableWidget();
                    if(widget != null){
                        handleMove(x, y, widget);
                    }
            } else if (mode == MODE_ZOOM) {
                    WidgetCompoment widget = mWidgetManager.getZoomableWidget();
                    if(widget != null){
                        handleZoom(event, widget);
                    }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            // Lifting any finger restarts the 1500 ms deselect timer and resets the mode. After
            // one of two fingers lifts, moves of the remaining finger do nothing until a new down
            // event.
            mWidgetManager.startAlarm();
            midPoint = null;
            mode = MODE_NONE;
            break;
        }
        return true;
    }
    
    /**
     * Cancelling the timer keeps the selection alive during the drag. The move is the delta since
     * the previous event, e.g. going from (100,100) to (110,95) calls move(10,-5), which is then
     * bounded by this view's measured size.
     */
    private void handleMove(float x, float y, WidgetCompoment widget){
        mWidgetManager.cancelAlarm();
        float dx = x - mLastX;
        float dy = y - mLastY;
        widget.move(dx, dy);
        widget.formatMoveBound(getMeasuredWidth(), getMeasuredHeight());
        if(mWidgetChangedListener != null){
            if(widget instanceof ViewWidget){
                // View widgets report their left-top position, while drawable widgets report their
                // shape array.
                float[] postion = widget.getPosition();
                float left = postion[0];
                float top = postion[1];
                
                mWidgetChangedListener.onPositionChanged(widget, left, top);
            }else if(widget instanceof DrawableWidget){
                float[] values = widget.getShape();
                
                if (values != null) {
                    mWidgetChangedListener.onShapeChanged(widget,values);
                }
            }
        }
        // Stored only after the move, so the next delta is relative to this event.
        mLastX = x;
        mLastY = y;
        
    }
    
    private void handleZoom(MotionEvent event, WidgetCompoment widget){
        mWidgetManager.cancelAlarm();
        // A zoom started by a second finger has no pivot yet, so the widget's mid point is fetched
        // here and kept until the gesture ends.
        if(midPoint == null){
            midPoint = widget.getMidPoint();
        }
        if (midPoint != null) {
            float px1 = 0;
            float py1 = 0;
            float px2 = 0;
            float py2 = 0;
            // With one pointer, the line runs from the pivot to the finger. With two or more, only
            // the first two pointers count.
            int count = event.getPointerCount();
            if(count == 1){
                px1 = midPoint.x;
                py1 = midPoint.y;
                px2 = event.getX();
                py2 = event.getY();
            }else if(count >= 2){
                px1 = event.getX(0);
                py1 = event.getY(0);
                px2 = event.getX(1);
                py2 = event.getY(1);
            }
            
            //通过计算事件原点和现在坐标的距离，来计算缩放的比例
            float newDiff = calSpacing(px1, py1, px2, py2);
            
            //缩放比例
            float scale = newDiff / mLastSpacing;
            
            // Returns the turn since the previous event, measured against the stored point1-point2
            // line. For example, a spacing of 150 after 100 scales by 1.5 for this step only.
            float degree = calDegree(px1, py1, px2, py2);

            widget.scaleAndRotate(scale, degree);
            
            mLastSpacing = newDiff;
            
            if(mWidgetChangedListener != null){
                float[] values = widget.getShape();
                if(values != null){
                    mWidgetChangedListener.onShapeChanged(widget, values); 
                }
            }
            // Saved as the reference line for the next calDegree call.
            point1.set(px1, py1);
            point2.set(px2, py2);
        }
    }
    
}
