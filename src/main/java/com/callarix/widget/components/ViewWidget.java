/*
 * Wraps an Android View inside a controller area and positions it through the left and top margins
 * of FrameLayout params. setContent and initControllerParam each register a one-shot global layout
 * listener, so layoutDefault runs after the view is measured. layoutDefault takes its position
 * from onLayoutChanged, else from the default location, else from the bottom-right corner, and
 * then clamps it inside the area. Hit testing, moving, bounds and position all read those margins
 * and the measured size. scaleAndRotate does nothing, and getMidPoint and getShape return null.
 */
package com.callarix.widget.components;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public abstract class ViewWidget<T extends View> implements WidgetCompoment<T> {
	
	/**
	 * Size of the area the view is placed in, set by initControllerParam; both are 0 before that
	 * call.
	 */
	protected int controllerWidth;
	protected int controllerHeight;
	
	private T content;
    public void setContent(T content) {
        this.content = content;
        refreshContentLayout();
    }
    
    protected void refreshContentLayout(){
    	ViewTreeObserver vto = content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so placement runs once per registration.
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutDefault();
            }

        });
    }
    
    protected void layoutDefault(){
    	int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        FrameLayout.LayoutParams lp = getLayoutParamsFromController();
        float[] position = onLayoutChanged();
        if (position == null) {
            // Bottom-right corner: e.g. a 200x100 view in a 1080x720 area gets margins 880 and
            // 620.
            int realLoc[] = new int[] { controllerWidth - width, controllerHeight - height };
            PointF location = getDefaultLoc();
            if (location != null) {
                // A value of -1 pins the view to the far edge on that axis; any other value is a
                // fraction of the controller size.
                if (location.x == -1) {
                    lp.leftMargin = controllerWidth - width;
                } else {
                    lp.leftMargin = (int) (controllerWidth * location.x);
                }
                if (location.y == -1) {
                    lp.topMargin = controllerHeight - height;
                } else {
                    lp.topMargin = (int) (controllerHeight * location.y);
                }
            } else {
                lp.leftMargin = realLoc[0];
                lp.topMargin = realLoc[1];
            }
        } else {
            lp.leftMargin = (int) position[0];
            lp.topMargin = (int) position[1];
        }
        // The lower bound is checked first. When a margin is raised to 0, the far-edge check is
        // skipped for that axis.
        if (lp.leftMargin < 0) {
            lp.leftMargin = 0;
        } else if (lp.leftMargin + width > controllerWidth) {
            lp.leftMargin = controllerWidth - width;
        }
        if (lp.topMargin < 0) {
            lp.topMargin = 0;
        } else if (lp.topMargin + height > controllerHeight) {
            lp.topMargin = controllerHeight - height;
        }
        content.setLayoutParams(lp);
        content.requestLayout();
    }
    
    /**
     * Subclass hook: return a left/top pair to override placement, or null to keep the default.
     */
    protected float[] onLayoutChanged() {
        return null;
    }

    public T getContent() {
        return content;
    }

    public void toggleFrame() {
        if (content.getVisibility() == View.VISIBLE) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void initControllerParam(int controllerWidth, int controllerHeight) {
        this.controllerWidth = controllerWidth;
        this.controllerHeight = controllerHeight;
        refreshContentLayout();
    }

    private FrameLayout.LayoutParams getLayoutParamsFromController() {
        // The cast requires FrameLayout params. When none exist, fresh wrap-content params are
        // returned; they take effect only if set back on the view.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    /**
     * Correct only after measurement, since it combines the margins with the measured size.
     */
    public boolean isWidgetSelected(float x, float y) {
        FrameLayout.LayoutParams lp = getLayoutParamsFromController();
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int left = lp.leftMargin;
        int top = lp.topMargin;
        RectF bound = new RectF(left, top, left + width, top + height);
        return bound.contains(x, y);
    }

    public boolean isShow() {
        return content.getVisibility() == View.VISIBLE;
    }

    public int getTouchLevel() {
        return 0;
    }

    public void move(float dx, float dy) {
        FrameLayout.LayoutParams lp = getLayoutParamsFromController();
        // Margins are ints, so each call truncates fractional dx and dy, and no clamping is done
        // here.
        lp.leftMargin += dx;
        lp.topMargin += dy;
        content.setLayoutParams(lp);
    }

    public void scaleAndRotate(float scale, float degree) {

    }

    public PointF getMidPoint() {
        return null;
    }

    public RectF getBounds() {
        FrameLayout.LayoutParams lp = getLayoutParamsFromController();
        RectF bound = new RectF(lp.leftMargin, lp.topMargin, lp.leftMargin
                + content.getMeasuredWidth(), lp.topMargin + content.getMeasuredHeight());
        return bound;
    }

    public float[] getPosition() {
        FrameLayout.LayoutParams lp = getLayoutParamsFromController();
        float[] position = new float[] { lp.leftMargin, lp.topMargin };
        return position;
    }

    @Override
    public float[] getShape() {
        return null;
    }
}
