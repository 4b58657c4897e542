/*
 * A bitmap-sized Drawable that can be moved, scaled and rotated as an editing widget. One Matrix
 * holds every transform, and src is the untransformed bitmap rectangle. After each change, dst is
 * recomputed as the axis-aligned bounds of src under the matrix, and the four corner fields hold
 * the exact mapped corners. initControllerParam either places the widget at its default location
 * or restores a saved 9-value matrix, and getShape exports the matrix in that same layout.
 * Subclasses draw through onDraw with the matrix and supply the zoom and delete icon rectangles
 * used for hit testing.
 */
package com.callarix.widget.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.callarix.widget.watermark.Vector3;
import com.callarix.widget.watermark.Vector3Util;

public abstract class DrawableWidget extends Drawable implements WidgetCompoment<Drawable>{
    /**
     * 默认的变形移动矩阵
     */
    private Matrix matrix = new Matrix();

    /**
     * 当前绘图对象的原始矩形
     */
    private RectF src;

    /**
     * 当前绘制对象的变形过的矩形
     */
    private RectF dst;

    /**
     * 当前绘图对象的中点
     */
    private PointF mid;

    /**
     * 是否处于框显示状态
     */
    private boolean selected;

    /**
     * Mapped corners of src (left-top, left-bottom, right-bottom, right-top), refreshed by
     * updateDst after each transform. Unlike dst, they follow rotation.
     */
    protected PointF lt_dstPoint;

    protected PointF lb_dstPoint;

    protected PointF rb_dstPoint;

    protected PointF rt_dstPoint;

    /**
     * Saved matrix values, used once by initControllerParam and then cleared.
     */
    private float[] defaultValues;

    /**
     * The matrix starts as identity, so dst and the corners equal the bitmap bounds at first. The
     * view becomes the drawable callback, so invalidateSelf redraws it.
     */
    public DrawableWidget(View view, Bitmap bmp) {
        src = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        dst = new RectF(src);
        lt_dstPoint = getMapPointF(dst.left, dst.top);
        lb_dstPoint = getMapPointF(dst.left, dst.bottom);
        rb_dstPoint = getMapPointF(dst.right, dst.bottom);
        rt_dstPoint = getMapPointF(dst.right, dst.top);
        setCallback(view);
    }

    public void setDefaultValues(float[] values){
        defaultValues = values;
    }

    public Drawable getContent() {
        return this;
    }

    public String getSupportHandle() {
        return "movezoomrotate";
    }

    public void toggleFrame() {
        selected = !selected;
        invalidateSelf();
    }

    public void initControllerParam(int width, int height) {
        // Fewer than 9 values cannot fill a Matrix, so default placement is used instead.
        if (defaultValues == null || defaultValues.length < 9) {
            // A subclass hook may pre-transform the matrix before dst is measured for centering.
            initAfterDraw(width, matrix);
            matrix.mapRect(dst, src);
            updateDst();
            float moveX = 0;
            float moveY = 0;
            PointF location = getDefaultLoc();
            if (location != null) {
                // A value of -1 centers on that axis; any other value is a fraction of the
                // controller size. E.g. width 1080 and dst width 200 give moveX 440 for -1, and
                // 270 for 0.25.
                if (location.x == -1) {
                    moveX = (width - dst.width()) / 2;
                } else {
                    moveX = width * location.x;
                }
                if (location.y == -1) {
                    moveY = (height - dst.height()) / 2;
                } else {
                    moveY = height * location.y;
                }
            }else{
                // With no default location, both axes are centered.
                moveX = (width - dst.width()) / 2;
                moveY = (height - dst.height()) / 2;
            }

            move(moveX, moveY);
        }else{
            matrix.setValues(defaultValues);
            matrix.mapRect(dst, src);
            updateDst();
            invalidateSelf();
            // Cleared, so a later call places the widget by default location instead of restoring
            // again.
            defaultValues = null;
        }
    }

    /**
     * 初始化之后绘制该控件
     * 
     * @param width
     * @param matrix
     */
    protected void initAfterDraw(int width, Matrix matrix) {
    };

    /**
     * 是否选择了该控件
     * 
     * @param x
     * @param y
     * @return
     */
    public boolean isWidgetSelected(float x, float y) {
        boolean selected = isHitWidget(x, y);
        return selected;
    }

    public boolean isShow() {
        return true;
    }

    public int getTouchLevel() {
        return 1;
    }

    /**
     * postTranslate applies after the existing scale and rotation, so dx and dy are screen pixels.
     */
    public void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        matrix.mapRect(dst, src);
        updateDst();
        invalidateSelf();
    }

    /**
     * Both steps pivot on dst's center, taken once before either step. A NaN argument skips its
     * step, allowing scale only or rotate only.
     */
    public void scaleAndRotate(float scale, float degree) {
        PointF mid = getMidPoint();
        if (!Float.isNaN(scale)) {
            matrix.postScale(scale, scale, mid.x, mid.y);
            matrix.mapRect(dst, src);
        }
        if (!Float.isNaN(degree)) {
            matrix.postRotate(degree, mid.x, mid.y);
            matrix.mapRect(dst, src);
        }
        updateDst();
        invalidateSelf();
    }

    /**
     * Reuses one PointF, so the returned object changes on the next call.
     */
    public PointF getMidPoint() {
        if (mid == null) {
            mid = new PointF();
        }
        mid.set(dst.centerX(), dst.centerY());
        return mid;
    }

    public boolean isSelected() {
        return selected;
    }

    protected void setSelected(boolean selected) {
        this.selected = selected;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        onDraw(canvas, matrix);
    }

    protected RectF getDst() {
        return dst;
    }

    public abstract void onDraw(Canvas canvas, Matrix matrix);

    private PointF getMapPointF(float x, float y) {
        float points[] = new float[] { x, y };
        float mapPoint[] = new float[2];
        matrix.mapPoints(mapPoint, points);
        return new PointF(mapPoint[0], mapPoint[1]);
    }

    private void updateDst() {
        lt_dstPoint = getMapPointF(src.left, src.top);
        lb_dstPoint = getMapPointF(src.left, src.bottom);
        rb_dstPoint = getMapPointF(src.right, src.bottom);
        rt_dstPoint = getMapPointF(src.right, src.top);
    }

    /**
     * dst is a quick bounding-box reject. The exact test splits the rotated quad into triangles
     * p1-p2-p3 and p3-p4-p1 and accepts a point in either.
     */
    public boolean isHitWidget(float x, float y) {
        if (dst.contains(x, y)) {
            Vector3 target = new Vector3(x, y, 0);
            Vector3 p1 = getMapPointVector3(src.left, src.top);
            Vector3 p2 = getMapPointVector3(src.left, src.bottom);
            Vector3 p3 = getMapPointVector3(src.right, src.bottom);
            Vector3 p4 = getMapPointVector3(src.right, src.top);
            if (Vector3Util.PointinTriangle1(p1, p2, p3, target)
                    || Vector3Util.PointinTriangle1(p3, p4, p1, target)) {
                return true;
            }
        }
        return false;
    }

    private Vector3 getMapPointVector3(float x, float y) {
        float points[] = new float[] { x, y };
        float mapPoint[] = new float[2];
        matrix.mapPoints(mapPoint, points);
        return new Vector3(mapPoint[0], mapPoint[1], 0);
    }

    /**
     * Icon hits count only while the frame is shown, and an empty bounds rect never hits.
     */
    public boolean hitZoomIcon(float x, float y) {
        if (isSelected()) {
            RectF bmpBounds = getZoomBmpBounds();
            if (bmpBounds.isEmpty()) {
                return false;
            }
            if (bmpBounds.contains(x, y)) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected abstract RectF getZoomBmpBounds();

    @Override
    public float[] getPosition() {
        // Top-left of the axis-aligned bounds, not of the rotated corner.
        return new float[] { dst.left, dst.top };
    }

    @Override
    public float[] getShape() {
        // Same 9-value layout that setDefaultValues accepts, so it round-trips through
        // initControllerParam.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public boolean isClickDeleteIcon(float x, float y) {
        if (isSelected()) {
            RectF bmpBounds = getDeleteBmpBounds();
            if (bmpBounds.isEmpty()) {
                return false;
            }
            if (bmpBounds.contains(x, y)) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected abstract RectF getDeleteBmpBounds();
}
