/*
 * A circular avatar drawee that, once it has a bitmap, draws everything itself. It draws a
 * gradient ring, a background-coloured arc over the unfilled part of the progress, the bitmap
 * clipped to a circle through a BitmapShader, and optionally a level number on a nine-patch badge
 * in the bottom-right corner. setImageURI attaches a postprocessor that stores the decoded bitmap
 * and posts setImage and step to the UI thread. step rebuilds the paints, shader and ring geometry
 * from the current width and bitmap, and does nothing until init has run and a bitmap exists.
 * Progress can animate from 0 to its stored value through an ObjectAnimator on the "progress"
 * property, started on becoming visible and ended on detach.
 */
package com.callarix.app.widget.imageview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.callarix.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public class CircleHeadProgressView extends SimpleDraweeView {
    private BitmapShader mBitmapShader;
    private final Paint mRingPaint = new Paint();
    private final Paint mProgressPaint = new Paint();
    private RectF mProgressRect;
    /**
     * The first and last colours match, so the sweep gradient has no visible seam where it wraps
     * at 0/360 degrees.
     */
    private static final int[] mColors = new int[]{0xff80e7cb, 0xff129488, 0xff80e7cb};
    private Matrix mShaderMatrix = new Matrix();
    private Paint mBitmapPaint = new Paint();
    private final static ScalingUtils.ScaleType SCALE_TYPE = ScalingUtils.ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private int center;
    private Bitmap mBitmap;
    private final Paint mTextPaint = new Paint();

    /**
     * Both widths default to 0 px, which gives no ring and lets the image fill the whole circle.
     */
    private int mImgBorderWidth = DEFAULT_BORDER_WIDTH; // 边线宽度
    private int mProgressWidth = DEFAULT_PROGRESS_WIDTH;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_PROGRESS_WIDTH = 0;
    private int mProgressBgColor = DEFAULT_BG_COLOR;
    /**
     * A colour resource id, not a colour value; step resolves it through getColor.
     */
    private static final int DEFAULT_BG_COLOR = R.color.color_pro_bg;
    private static final int DEFAULT_TEXT_COLOR = R.color.gray;
    private static final int DEFAULT_TEXT_SIZE = 12;
    private static final int DEFAULT_TEXT_BG = R.drawable.ico_level;
    private int mBitmapHeight;
    private int mBitmapWidth;
    private int mProgressMax = DEFAULT_MAX;
    /**
     * The progress fraction is mProgress / mProgressMax, capped at 1 in onDraw.
     */
    private static final int DEFAULT_MAX = 25;
    private float mProgress = DEFAULT_PROGRESS;
    private static final int DEFAULT_PROGRESS = 0;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    /**
     * Drawn truncated to an int, so 3.9 shows as "3".
     */
    private float mLevel = 0;
    private boolean isShowText = true;
    private static final boolean DEFAULT_TEXT_IS_SHOW = true;
    private boolean isAnimation = true;
    private int mAttchImageResId;
    private RectF mDrawableRect = new RectF();
    /**
     * Set at the end of init; until then step does nothing, even if size or bitmap callbacks
     * arrive earlier.
     */
    private boolean isInit=false;//用于标识外部是否初始化

    /**
     * 设置是否显示动画
     * @param isAnimation
     */
    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    /**
     * 设置是否显示level
     * @param isShow
     */
    public void setIsShowText(boolean isShow) {
        this.isShowText = isShow;
        invalidate();
    }

    /**
     * 设置级别
     * @param level
     */
    public void setLevel(float level) {
        this.mLevel = level;
        invalidate();
    }

    public CircleHeadProgressView(Context context) {
        super(context);
        // Only the text colour is resolved here; every other setting keeps its field default.
        mTextColor = getResources().getColor(DEFAULT_TEXT_COLOR);
        init(context);
    }

    public CircleHeadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the XML attributes, and the finally block always recycles the TypedArray, even if
        // a read throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.circleHeadProgressView, defStyle, 0);
        try{
            mImgBorderWidth = array.getDimensionPixelSize(R.styleable.circleHeadProgressView_circle_border_width, DEFAULT_BORDER_WIDTH);
            mProgressWidth = array.getDimensionPixelSize(R.styleable.circleHeadProgressView_circle_progress_width, DEFAULT_PROGRESS_WIDTH);
            mProgressMax = array.getInteger(R.styleable.circleHeadProgressView_circle_progress_max, DEFAULT_MAX);
            mProgress = array.getFloat(R.styleable.circleHeadProgressView_circle_progress_value, DEFAULT_PROGRESS);
            mTextColor = array.getColor(R.styleable.circleHeadProgressView_level_text_color, getResources().getColor(R.color.gray));
            mTextSize = array.getDimensionPixelSize(R.styleable.circleHeadProgressView_level_text_size, DEFAULT_TEXT_SIZE);
            isShowText = array.getBoolean(R.styleable.circleHeadProgressView_level_text_show, DEFAULT_TEXT_IS_SHOW);
            // From XML, animation defaults to off, while the field default used by the code-only
            // constructor is on.
            isAnimation = array.getBoolean(R.styleable.circleHeadProgressView_circle_anim, false);
            mAttchImageResId = array.getResourceId(R.styleable.circleHeadProgressView_level_bg_image, DEFAULT_TEXT_BG);
        }finally {
            array.recycle();
        }
        init(context);
    }

    public CircleHeadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Created anew by every startAnimation; null until the first call.
     */
    private ObjectAnimator animator;

    /**
     * 是否已经开始动画
     * @return 是否已经开始动画 ： true or false
     */
    public boolean isStartedAnimation() {
        if (animator != null) {
            return animator.isStarted();
        }
        return false;
    }
    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animator != null && animator.isStarted()) {
            // end() jumps to the final value, which calls setProgress with the target before
            // stopping.
            animator.end();
        }
    }
    /**
     * 开始动画
     */
    public void startAnimation() {
        // Ending a running animation first sets mProgress to that animation's target. The new
        // animation then reads that value as its own target.
        if (animator != null && (animator.isStarted() || animator.isRunning())) {
            animator.end();
        }
        // Animates through setProgress by reflection on the "progress" property, from 0 to the
        // current mProgress. It waits 500 ms, then runs for 1000 ms, and each frame overwrites
        // mProgress.
        animator = ObjectAnimator.ofFloat(this, "progress", 0, mProgress).setDuration(1000);
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * 设置进度
     * @param progress
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        // postInvalidate also works when the value is set off the UI thread.
        postInvalidate();
    }
    /**
     * 设置文字颜色
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        mTextPaint.setColor(mTextColor);
        invalidate();
    }

    /**
     * 设置文字大小
     * @param textSize
     */
    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
        mTextPaint.setTextSize(mTextSize);
        invalidate();
    }
    /**
     * 设置进度宽度
     * @param progressWidth
     */
    public void setProgressWidth(int progressWidth) {
        this.mProgressWidth = progressWidth;
        // The new width reaches the ring paint and rects only through step, so it has no effect
        // until a bitmap has loaded.
        step();
    }
    /**
     * 设置最大进度
     * @param progressMax
     */
    public void setProgressMax(int progressMax) {
        this.mProgressMax = progressMax;
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri) {
            // The postprocessor is where this view gets hold of the bitmap it draws; progressive
            // rendering may run it for intermediate results as well.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .setPostprocessor(processor)
                    .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setCallerContext(getContext())
                .setUri(uri)
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    private Postprocessor processor = new BasePostprocessor() {
        @Override
        public void process(Bitmap bitmap) {
            super.process(bitmap);
            // Called on a Fresco pipeline thread, so only the reference is stored here. All paint
            // and geometry work is posted to the UI thread.
            mBitmap = bitmap;
            post(new Runnable() {
                @Override
                public void run() {
                    setImage();
                    step();
                }
            });
        }
    };

    /**
     * 设置头像图片
     */
    private void setImage() {
        // Does nothing without a bitmap. The image rect uses the width for both right and bottom,
        // so it is square even when the height differs.
        if (null != mBitmap) {
            mBitmapHeight = mBitmap.getHeight();
            mBitmapWidth = mBitmap.getWidth();
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            if(mBitmapPaint == null){
                mBitmapPaint = new Paint();
            }
            mBitmapPaint.setShader(mBitmapShader);
            mDrawableRect = new RectF(mProgressWidth, mProgressWidth, getWidth() - mProgressWidth, getWidth() - mProgressWidth);
            // Resize updateShaderMatrix if the drawable bounds/aspect ratio has changed
            updateShaderMatrix();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /**
         * 只有bitmap初始化成功才进行onDraw
         */
        if (mBitmap != null) {
            // 绘制圆环背景
            canvas.drawCircle(center, center, (getWidth() - mProgressWidth) / 2, mRingPaint);
            // Example: progress 10 of max 25 gives 0.4. The arc then starts at 90 degrees (bottom)
            // and sweeps 216 degrees, leaving 144 degrees of gradient ring showing, which ends at
            // the bottom.
            float pecent = mProgress / mProgressMax;
            if(pecent >1){
                pecent = 1;
            }
            // Null until step has run; until then only the ring background, image and text are
            // drawn.
            if(mProgressRect != null) {
                // 绘制圆环
                canvas.drawArc(mProgressRect, 90, 360 - pecent * 360, false, mProgressPaint);
            }
            // 绘制图片
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - mProgressWidth - mImgBorderWidth, mBitmapPaint);
            // 绘制文字
            if (isShowText) {
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();

                // Badge side is 5/3 of the text height plus 2. Example: descent - top = 16 gives
                // textHeight 18 and a badge of 30 px.
                int textHeight = (int) Math.ceil(fm.descent - fm.top) + 2;
                int ninepathSize = textHeight * 5 / 3;

                // A square badge inset mLevelStartPadding px from the bottom and right edges.
                drawNinepath(canvas, mAttchImageResId, new Rect(getWidth() - ninepathSize - mLevelStartPadding, getHeight() - ninepathSize
                        - mLevelStartPadding, getWidth() - mLevelStartPadding, getHeight() - mLevelStartPadding));

                // Places the baseline so the glyph box is vertically centred on the badge.
                float textCenterY = getHeight() - mLevelStartPadding - ninepathSize / 2 - fm.descent + (fm.bottom - fm.top) / 2f - 2;
                // Subtracts half the measured text width so the number is horizontally centred on
                // the badge.
                float textCenterX = getWidth() - mLevelStartPadding - ninepathSize / 2 - mTextPaint.measureText("" + (int) mLevel) / 2f;
                canvas.drawText("" + (int) mLevel, textCenterX, textCenterY, mTextPaint);
            }
        }
    }
    /**
     * A fixed pixel inset, not scaled by screen density.
     */
    private int mLevelStartPadding = 4;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre, ring rect and image rect all depend on the view size, so they are rebuilt
        // whenever it changes.
        step();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Every time the view becomes visible, the animation restarts from 0 when isAnimation is
        // set.
        if (visibility == View.VISIBLE && isAnimation == true) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the animation before detaching; ending sets progress to its target.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public void clear(){
        if(mBitmap != null){
            // Only drops the reference and does not invalidate; the next onDraw skips all drawing.
            mBitmap = null;
        }
    }

    private void init(Context context) {
        // Configures Fresco's own hierarchy with circular rounding, a placeholder and centre-crop
        // scaling.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);       //圆圈开启
        getHierarchy().setRoundingParams(roundingParams);
        getHierarchy().setPlaceholderImage(R.drawable.top_ico);
        getHierarchy().setActualImageScaleType(SCALE_TYPE);

        isInit = true;
        // During construction there is no bitmap yet, so this call does nothing.
        step();
    }
    /**
     * Rebuilds all drawing state from the current width and bitmap; called after init, on size
     * change, on width change and after each image arrives.
     */
    private void step(){
        if(isInit && mBitmap!=null ){
            center = getWidth() / 2;
            mBitmapHeight = mBitmap.getHeight();
            mBitmapWidth = mBitmap.getWidth();
            //圆环渐变画笔
            mRingPaint.setAntiAlias(true);
            mRingPaint.setDither(true);
            mRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mRingPaint.setStyle(Paint.Style.STROKE);//空心
            mRingPaint.setStrokeWidth(mProgressWidth);//设置画笔宽度
            // A null positions array spreads the three colours evenly around the centre.
            Shader progressShader = new SweepGradient(center, center, mColors, null);//环形渐变
            mRingPaint.setShader(progressShader);//设置画笔渐变
            // Inset by half the stroke width so the stroke lies inside the view bounds.
            mProgressRect = new RectF(mProgressWidth/2f, mProgressWidth/2f+0.5f,getWidth() - mProgressWidth/2f,getHeight() - mProgressWidth/2f);
            //进度背景画笔
            mProgressPaint.setAntiAlias(true);
            mProgressPaint.setColor(getResources().getColor(mProgressBgColor));
            mProgressPaint.setStyle(Paint.Style.STROKE);
            // One pixel wider than the ring so the background arc fully covers the gradient
            // beneath it.
            mProgressPaint.setStrokeWidth(mProgressWidth + 1);
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            mBitmapPaint.setAntiAlias(true);
            mBitmapPaint.setDither(true);//防抖动
            mBitmapPaint.setShader(mBitmapShader);
            // The image circle sits inside the ring, inset by the full progress width on each
            // side.
            mDrawableRect.set(mProgressWidth, mProgressWidth, getWidth() - mProgressWidth, getWidth() - mProgressWidth);
            // Resize updateShaderMatrix if the drawable bounds/aspect ratio has changed
            updateShaderMatrix();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setDither(true);
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setColor(mTextColor);
            invalidate();
        }
    }

    /**
     * 绘制九宫格···
     *
     * @param c  画布···
     * @param id 图片
     * @param r1 尺寸
     */
    private void drawNinepath(Canvas c, int id, Rect r1) {
        // Decodes the resource on every call, which means once per onDraw. The resource must be a
        // nine-patch for the chunk to describe its stretch areas.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        NinePatch np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        np.draw(c, r1);
    }

    /**
     * Builds a centre-crop transform for the shader: scale until the bitmap covers mDrawableRect,
     * then centre it. It requires mBitmapShader to exist, and both callers create it just before
     * calling.
     */
    private void updateShaderMatrix() {
        if (mShaderMatrix == null) {
            mShaderMatrix = new Matrix();
        }
        mShaderMatrix.set(null);

        float scale;
        float dx;
        float dy;

        // Compares the two aspect ratios by cross-multiplying, which avoids division. Bitmap
        // 200x100 against rect 100x100 gives 20000 > 10000, so the scale comes from the height.
        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            // 图片相对更宽，缩放比例由高度决定
            scale = mDrawableRect.height() / (float) mBitmapHeight;
        } else {
            // 图片相对更高，缩放比例由宽度决定
            scale = mDrawableRect.width() / (float) mBitmapWidth;
        }

        // Centres the scaled bitmap in the rect. Example: bitmap 200x100, rect 100x100 at offset
        // 0: scale 1, dx = -50, dy = 0.
        dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f + mDrawableRect.left;
        dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f + mDrawableRect.top;

        mShaderMatrix.setScale(scale, scale);
        // The offsets are rounded to whole pixels before translating.
        mShaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

}
