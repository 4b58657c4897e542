package com.callarix.widget.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.callarix.widget.R;
import com.callarix.widget.components.DrawableWidget;
import com.callarix.widget.components.WidgetController;

/**
 * A watermark picture on the photo that can be moved, zoomed and rotated. While selected it shows
 * a frame, the delete icon on its top-left corner and the zoom icon on its bottom-right corner.
 * The widget keeps its own copy of the picture (the loader's bitmap is only lent).
 */
public class WaterMarkWidget extends DrawableWidget {

    private final Bitmap waterBmp;
    private final WaterMark waterMark;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon;
    private final Drawable zoomIcon;

    public WaterMarkWidget(WidgetController view, Bitmap bmp, WaterMark waterMark) {
        super(view, bmp);
        this.waterBmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        this.waterMark = waterMark;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(view.getResources().getDisplayMetrics().density);
        deleteIcon = view.getResources().getDrawable(R.drawable.ico_delete_edit);
        zoomIcon = view.getResources().getDrawable(R.drawable.ico_zoom_edit);
    }

    public Bitmap getWaterBmp() {
        return waterBmp;
    }

    /** The first width is the watermark's share of the photo width. */
    @Override
    protected void initAfterDraw(int width, Matrix matrix) {
        if (waterMark != null && waterMark.getScale() > 0 && waterBmp.getWidth() > 0) {
            float s = width * waterMark.getScale() / waterBmp.getWidth();
            matrix.postScale(s, s);
        }
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        canvas.drawBitmap(waterBmp, matrix, paint);
        if (isSelected()) {
            Path frame = new Path();
            frame.moveTo(lt_dstPoint.x, lt_dstPoint.y);
            frame.lineTo(rt_dstPoint.x, rt_dstPoint.y);
            frame.lineTo(rb_dstPoint.x, rb_dstPoint.y);
            frame.lineTo(lb_dstPoint.x, lb_dstPoint.y);
            frame.close();
            canvas.drawPath(frame, framePaint);
            drawIcon(canvas, deleteIcon, getDeleteBmpBounds());
            drawIcon(canvas, zoomIcon, getZoomBmpBounds());
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, RectF bounds) {
        icon.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        icon.draw(canvas);
    }

    @Override
    protected RectF getZoomBmpBounds() {
        return iconBounds(zoomIcon, rb_dstPoint);
    }

    @Override
    protected RectF getDeleteBmpBounds() {
        return iconBounds(deleteIcon, lt_dstPoint);
    }

    private RectF iconBounds(Drawable icon, PointF center) {
        float half = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()) / 2f;
        return new RectF(center.x - half, center.y - half, center.x + half, center.y + half);
    }

    /** Keeps the widget's centre on the photo. */
    @Override
    public void formatMoveBound(int availableWidth, int availableHeight) {
        PointF mid = getMidPoint();
        float dx = 0, dy = 0;
        if (mid.x < 0) {
            dx = -mid.x;
        } else if (mid.x > availableWidth) {
            dx = availableWidth - mid.x;
        }
        if (mid.y < 0) {
            dy = -mid.y;
        } else if (mid.y > availableHeight) {
            dy = availableHeight - mid.y;
        }
        if (dx != 0 || dy != 0) {
            move(dx, dy);
        }
    }

    @Override
    public PointF getDefaultLoc() {
        return waterMark == null ? null : new PointF(waterMark.getX(), waterMark.getY());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
