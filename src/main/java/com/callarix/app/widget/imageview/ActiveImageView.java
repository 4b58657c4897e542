/*
 * A Fresco drawee for list rows that crops its image around a movable focus point, so the visible
 * slice of the image tracks where the row sits in the list. On attach it records the window-space
 * top and measured height of its parent's parent, which is taken to be the list. setImageURI loads
 * through a controller that has this view as its listener. When the final image arrives,
 * focusAttach places the focus from the row's current offset, and scrollTheImage can be called
 * during scrolling to recompute it. A single PointF is mutated and reapplied to the hierarchy each
 * time.
 */
package com.callarix.app.widget.imageview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.callarix.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ActiveImageView extends SimpleDraweeView implements ControllerListener<ImageInfo> {

    public ActiveImageView(Context context) {
        super(context);
        init();
    }

    public ActiveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Window y of the list and its measured height, captured in onAttachedToWindow and used as the
     * scale for focus calculations.
     */
    private int listTop;
    private int listHeight;
    private PointF focusPoint;
    private void init() {
        // Starts horizontally centred and at the top of the image until a position is computed.
        focusPoint = new PointF(0.5f, 0.0f);
        Drawable mOverlayDrawable = getResources().getDrawable(R.drawable.active_image_default_overlay);
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(getResources());
        // FOCUS_CROP scales the image to fill the view and chooses the crop around focusPoint.
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        builder.setActualImageFocusPoint(focusPoint);
        builder.setPressedStateOverlay(mOverlayDrawable);
        setHierarchy(builder.build());
    }

    /**
     * 获取ListView的高度以及坐标
     * 默认这个组件attach时整个listView已经绘制完成了
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requires exactly two levels of nesting between this view and the list; any other layout
        // gives the wrong view, or a cast failure.
        View listview = (View)getParent().getParent();
        listHeight = listview.getMeasuredHeight();
        int[] location = new int[2];
        listview.getLocationInWindow(location);
        listTop = location[1];
    }

    @Override
    public void setImageURI(Uri uri) {
        // Downscales decodes to about 640x640 and passes the old controller so Fresco can reuse
        // it. This view is registered as listener so onFinalImageSet can set the focus.
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setUri(uri).
                setControllerListener(this).
                setOldController(this.getController()).
                setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(640, 640))
                        .build()).build();
        setController(controller);
    }

    /**
     * 通知Fresco根据这个组件在ListView显示的位置显示相应的原图位置
     */
    public void focusAttach(int ltop){
//          X is 0.5 and Y is the scale of offset/ListHeight,there the offset
//          means the view's offset to ListView's top.
        int[] location = new int[2];
        getLocationInWindow(location);
        // The row's offset from the given list top; it is negative when the row starts above the
        // list.
        float top = location[1] - ltop;

        float y;
        // Clamps the ratio to 0..1. Example: top 250 with listHeight 1000 gives y = 0.25; top -30
        // gives 0; top 1200 gives 1.
        if(top < 0){
            y = 0;
        }else if(top > listHeight) {
            y = 1;
        }else {
            y = top / listHeight;
        }
        focusPoint.y = y;
        focusPoint.x = 0.5f;
        // Reapplying the same mutated PointF makes the hierarchy recompute the crop.
        getHierarchy().setActualImageFocusPoint(focusPoint);
    }

    /**
     * 根据View在LisView上的位置计算对应的原图位置
     */
    public void scrollTheImage() {
        int[] location = new int[2];
        getLocationInWindow(location);
        // Not clamped: the view's bottom relative to the list top over list height plus twice the
        // view height. Example: top 400, height 200, list 1000 gives 600 / 1400 ≈ 0.43.
        float y = location[1] - listTop + getMeasuredHeight();
        y = y / (listHeight + getMeasuredHeight() * 2);
        focusPoint.y = y;
        getHierarchy().setActualImageFocusPoint(focusPoint);
    }

    /**
     * Only the final-image callback acts; the other listener callbacks do nothing.
     */
    @Override
    public void onSubmit(String id, Object callerContext) {

    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Uses the list top captured at attach time, not a fresh measurement.
        focusAttach(listTop);
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    @Override
    public void onFailure(String id, Throwable throwable) {

    }

    @Override
    public void onRelease(String id) {

    }

}
