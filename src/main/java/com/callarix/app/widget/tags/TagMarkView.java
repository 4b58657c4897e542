/*
 * Draws a tag marker for the picture-editing screen as a stack of up to three child views: a
 * background image, a MarkTagView and an icon chosen by the tag's level. setTag builds these
 * children on first use, or when they are no longer attached, and afterwards only toggles their
 * visibility and refreshes them. Measuring sizes the whole view to the MarkTagView, and layout
 * centers the background and icon on that view's center. That center also anchors the conversion
 * between relative and absolute points. show and hide start or stop a water animation on the
 * background and a TagMarkAnimation on the whole view, whose progress comes back through
 * setProgress.
 */
package com.callarix.app.widget.tags;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.callarix.R;

/**
 * 编辑图片页面打标签的东西
 *
 */
public class TagMarkView extends FrameLayout implements TagMarkAnimation.ProgressListener{

    private ImageView backgroundView;
    private ImageView iconView;
    private MarkTagView markView;

    /**
     * Loaded once on first start and reused for every later start.
     */
    private Animation waterAnimation;
    private PictureTag tag;
    private OnViewMeasuredListener listener;
    /**
     * Built in init with this view as its ProgressListener.
     */
    private TagMarkAnimation animation;

    public TagMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TagMarkView(Context context) {
        super(context);
        init();
    }

    private void init(){
        animation = new TagMarkAnimation(this);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setTag(PictureTag tag) {
        this.tag = tag;
        if(tag != null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A child that is no longer in this layout, for example after its views were removed,
            // is rebuilt instead of reused.
            if(backgroundView == null || indexOfChild(backgroundView) == -1){
                backgroundView = new ImageView(getContext());
                backgroundView = new ImageView(getContext());
                backgroundView.setBackgroundResource(R.drawable.tag_mark_bg);
                // The same params object is passed to markView and iconView below, so when the
                // background is created in this call they get this fixed size too; otherwise they
                // use WRAP_CONTENT.
                params.height = params.width = getResources().getDimensionPixelSize(R.dimen.tag_bg_size);
                addView(backgroundView, params);
            }else {
                backgroundView.setVisibility(View.VISIBLE);
            }
            // With no marks, an existing markView is kept but its tag is cleared rather than
            // hidden.
            if(tag.getMarkCount() > 0){
                if(markView == null || indexOfChild(markView) == -1){
                    markView = new MarkTagView(getContext());
                    markView.setMarkTag(tag);
                    addView(markView, params);
                }else {
                    markView.setVisibility(View.VISIBLE);
                    markView.setMarkTag(tag);
                }
            }else if(markView != null){
                markView.setMarkTag(null);
            }
            if(iconView == null || indexOfChild(iconView) == -1 ){
                iconView = new ImageView(getContext());
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int padding = getResources().getDimensionPixelOffset(R.dimen.edit_pic_mark_padding);
                iconView.setPadding(padding, padding, padding, padding);
                iconView.setBackgroundResource(R.drawable.tag_mark_bg);
                addView(iconView, params);
                // Called on both paths so the icon always draws above the background and mark.
                iconView.bringToFront();
            }else {
                iconView.setVisibility(View.VISIBLE);
                iconView.bringToFront();
            }
            // Levels 4, 2, 1 and 3 choose the best, general, nice and poor icons; any other level
            // falls back to the nice icon.
            if(tag.level == 4L){
                iconView.setImageResource(R.drawable.edit_tag_icon_best);
            }else if(tag.level == 2L){
                iconView.setImageResource(R.drawable.edit_tag_icon_general);
            }else if(tag.level == 1L){
                iconView.setImageResource(R.drawable.edit_tag_icon_nice);
            }else if(tag.level == 3L){
                iconView.setImageResource(R.drawable.edit_tag_icon_poor);
            }else {
                iconView.setImageResource(R.drawable.edit_tag_icon_nice);
            }
        }else {
            if(backgroundView != null && indexOfChild(backgroundView) != -1)
                backgroundView.setVisibility(View.GONE);
            if(iconView != null && indexOfChild(iconView) != -1)
                    iconView.setVisibility(View.GONE);
            if(markView != null)
                markView.setMarkTag(null);
        }
        // Runs even when the tag is null; it only has an effect once a background view exists.
        startWaterAnimation();
    }

    /**
     * The stored listener is called from onMeasure.
     */
    public void setOnViewAttanchedListener(OnViewMeasuredListener lis){
        this.listener = lis;
    }

    public void startWaterAnimation(){
        // Clearing first makes the cached Animation restart from its beginning instead of
        // continuing.
        stopWaterAnimation();
        if(waterAnimation == null){
            waterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tag_icon_water_anim);
        }
        if(backgroundView != null){
            backgroundView.startAnimation(waterAnimation);
        }
    }

    public void stopWaterAnimation(){
        if(backgroundView != null){
            backgroundView.clearAnimation();
        }
    }

    public void show(){
        // Without a tag nothing is shown, because the child views may not exist yet.
        if(tag != null) {
            TagMarkView.this.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            TagMarkView.this.startAnimation(animation);
            startWaterAnimation();
        }
    }

    public void hide(){
        // Hides this view whether or not a tag is set; the children are touched only when a tag
        // exists, since only then are they sure to be built.
        stopWaterAnimation();
        clearAnimation();
        TagMarkView.this.setVisibility(View.GONE);
        if(tag != null) {
            backgroundView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the center from markView, which setTag creates only for a tag with a mark count above
     * zero.
     */
    public PointF getCenterPoint(){
        PointF point = new PointF();
        point.x = markView.getCenterX();
        point.y = markView.getCenterY();
        return point;
    }

    public PointF toRelativePoint(float x, float y){
        PointF point = new PointF();
        PointF cPoint = getCenterPoint();
        // The center is used unrounded here, as in toAbsolutePoint. With center (10.7, 5.2), x=20
        // gives 9.3, and converting back gives 20.
        float cx = cPoint.x;
        float cy = cPoint.y;
        point.x = x - cx;
        point.y = y - cy;
        return point;
    }

    /**
     * 求解绝对坐标
     * 该方法应该在View加载完毕之后调用
     * @param x 相对横坐标
     * @param y 相对纵坐标
     * @return 绝对坐标
     */
    public PointF toAbsolutePoint(float x, float y){
        // Adds the center back, so it undoes toRelativePoint for the same center.
        PointF point = new PointF();
        PointF cPoint = getCenterPoint();
        point.x = cPoint.x + x;
        point.y = cPoint.y + y;
        return point;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(markView != null){
            float cx = markView.getCenterX();
            float cy = markView.getCenterY();
            if(backgroundView != null){
                // Integer halving happens before the float subtraction and the cast truncates: cx
                // 50.7 and width 31 give 50.7 - 15 = 35.7, so l = 35 and right = 66.
                int l = (int)(cx -(backgroundView.getMeasuredWidth() /2));
                int t = (int)(cy - (backgroundView.getMeasuredHeight() /2));
                backgroundView.layout(l, t, l + backgroundView.getMeasuredWidth(), t + backgroundView.getMeasuredHeight());
            }
            if(iconView != null){
                int l = (int)(cx - (iconView.getMeasuredWidth() / 2));
                int t = (int)(cy - (iconView.getMeasuredHeight() / 2));
                iconView.layout(l, t, l + iconView.getMeasuredWidth(), t + iconView.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first, so markView's measured size is ready to become this
        // view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(markView != null){
            int w = markView.getMeasuredWidth();
            int h = markView.getMeasuredHeight();
            setMeasuredDimension(w, h);
            // Fires on every measure pass in which markView exists, not just the first.
            if(listener != null) listener.onMeasured();
        }
    }

    /**
     * Callback fired after each measure pass once a MarkTagView is present.
     */
    public static interface OnViewMeasuredListener{
        public void onMeasured();
    }

    @Override
    public void setProgress(float percent) {
        // Forwards animation progress to the mark view; ignored until one exists.
        if(markView != null) markView.setProgress(percent);
    }
}
