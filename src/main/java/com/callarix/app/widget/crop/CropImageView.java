package com.callarix.app.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image view for cropping a square: the crop area is the whole width, between a band of
 * {@link #setTopAndBottomOffset(int)} pixels at the top and one at the bottom. The picture can be
 * dragged, pinched and turned, and always covers the crop area.
 * The picture is drawn with the base matrix (the picture scaled to cover the crop area and
 * centred), followed by the support matrix (the user's moves), as in PhotoView.
 */
public class CropImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];

    private int mOffset;
    private boolean mAllowParentInterceptOnEdge = true;
    private PhotoViewAttacher.OnMatrixChangedListener mMatrixChangeListener;

    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;
    private int mActivePointerId = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getSupportScale();
                if (factor > 1f && scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
    }

    /**
     * Height of the band above and below the crop area, in pixels.
     */
    public void setTopAndBottomOffset(int offset) {
        mOffset = offset;
        updateBaseMatrix();
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        mAllowParentInterceptOnEdge = allow;
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    /**
     * Shows the bitmap at its pixel size, so the matrices map bitmap pixels to view pixels.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            setImageDrawable(null);
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setTargetDensity(bm.getDensity());
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    public Matrix getBaseMatrix() {
        return new Matrix(mBaseMatrix);
    }

    public Matrix getSupportMatrix() {
        return new Matrix(mSuppMatrix);
    }

    /**
     * Sets the support matrix (the user's moves on top of the base fit).
     */
    public boolean setDisplayMatrix(Matrix matrix) {
        if (matrix == null) {
            return false;
        }
        mSuppMatrix.set(matrix);
        checkAndDisplayMatrix();
        return true;
    }

    /**
     * Turns the picture by the given degrees about the centre of the view.
     */
    public void setRotationBy(float degrees) {
        mSuppMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        checkAndDisplayMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /**
     * Scales the picture so it covers the crop area, and centres it in the view.
     */
    private void updateBaseMatrix() {
        // ImageView's constructor may set a drawable before this view's fields exist.
        if (mBaseMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (d == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float widthScale = viewWidth / (float) dw;
        float heightScale = (viewHeight - mOffset * 2) / (float) dh;
        float scale = Math.max(widthScale, heightScale);
        mBaseMatrix.reset();
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private float getSupportScale() {
        mSuppMatrix.getValues(mValues);
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
                + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    /**
     * Keeps the crop area covered: scales the picture up when it is smaller than the area, then
     * moves it back when an edge has come inside the area. Then shows it and tells the listener.
     */
    private void checkAndDisplayMatrix() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (getDrawable() == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float cropTop = mOffset;
        float cropBottom = viewHeight - mOffset;
        float cropHeight = cropBottom - cropTop;

        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect.width() < viewWidth || rect.height() < cropHeight) {
            float scale = Math.max(viewWidth / rect.width(), cropHeight / rect.height());
            mSuppMatrix.postScale(scale, scale, viewWidth / 2f, cropTop + cropHeight / 2f);
            rect = getDisplayRect(getDrawMatrix());
        }

        float dx = 0;
        float dy = 0;
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.top > cropTop) {
            dy = cropTop - rect.top;
        } else if (rect.bottom < cropBottom) {
            dy = cropBottom - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);

        Matrix drawMatrix = getDrawMatrix();
        setImageMatrix(drawMatrix);
        if (mMatrixChangeListener != null) {
            RectF displayRect = getDisplayRect(drawMatrix);
            if (displayRect != null) {
                mMatrixChangeListener.onMatrixChanged(new RectF(displayRect));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mActivePointerId = event.getPointerId(0);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newIndex);
                    mLastX = event.getX(newIndex);
                    mLastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!mScaleDetector.isInProgress()) {
                    float dx = x - mLastX;
                    float dy = y - mLastY;
                    RectF before = getDisplayRect(getDrawMatrix());
                    boolean atLeft = before != null && before.left >= 0 && dx > 0;
                    boolean atRight = before != null && before.right <= getWidth() && dx < 0;
                    mSuppMatrix.postTranslate(dx, dy);
                    checkAndDisplayMatrix();
                    // At the edge, a sideways drag may go to the parent (a pager) if allowed.
                    if (mAllowParentInterceptOnEdge && parent != null && (atLeft || atRight)
                            && Math.abs(dx) > Math.abs(dy)) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                break;
            default:
                break;
        }
        return true;
    }
}
