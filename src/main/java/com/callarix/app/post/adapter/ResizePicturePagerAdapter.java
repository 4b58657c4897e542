/*
 * Pages through a list of bitmaps for cropping, one CropImageView per page, with a
 * half-transparent bar of shadowHeight at the top and bottom. The bottom bar also holds
 * rotate-left and rotate-right buttons. The pager is screen width plus two shadow heights tall, so
 * the area between the bars is a screen-width square. Each bitmap has a DataHolder with a base
 * matrix, computed in the constructor, and a support matrix. The view's matrix listener writes
 * both back, so callers of getDataHolders can build each bitmap's combined draw matrix after
 * paging away.
 */
package com.callarix.app.post.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.crop.CropImageView;
import com.callarix.config.Constants;
import com.sollanor.sharesdk.framework.utils.Util;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ResizePicturePagerAdapter extends PagerAdapter {

    public static final String TAG = ResizePicturePagerAdapter.class
            .getSimpleName();

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds one entry per bitmap, in the same order as the constructor list, so a page position
     * indexes straight into it.
     */
    private ArrayList<DataHolder> mDataHolders;

    private int mShadowHeight;
    private int mPagerHeight;

    public ResizePicturePagerAdapter(Context context, List<Bitmap> imgUris,
                                     int shadowHeight) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        mShadowHeight = shadowHeight;
        // For example, a shadow of 100 px and a screen width of 1080 px give a pager 1280 px tall.
        mPagerHeight = mShadowHeight * 2 + Constants.ScreenWidth;

        mDataHolders = new ArrayList<ResizePicturePagerAdapter.DataHolder>(
                imgUris.size());

        int size = imgUris.size();
        for (int i = 0; i < size; i++) {// 第一级(多张图)
            DataHolder holder = new DataHolder();
            holder.mSourceBmp = imgUris.get(i);

            int bmpWidth = holder.mSourceBmp.getWidth();
            int bmpHeight = holder.mSourceBmp.getHeight();
            // The base matrix is sized against the full pager area, screen width by pager height,
            // not just the square between the bars.
            holder.baseMatrix = getDefaultBaseMatrix(Constants.ScreenWidth,
                    mPagerHeight, bmpWidth, bmpHeight);

            // An identity support matrix means no pan, zoom or rotation has been applied yet.
            holder.supportMatrix = new Matrix();
            holder.supportMatrix.reset();
            mDataHolders.add(holder);
        }
    }

    @Override
    public int getCount() {
        return mDataHolders.size();
    }

    public ArrayList<DataHolder> getDataHolders() {
        return mDataHolders;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout root = (RelativeLayout) inflater.inflate(
                R.layout.adapter_resize_picture, null);

        final CropImageView cropView = (CropImageView) root
                .findViewById(R.id.cropImgView);
        final DataHolder holder = mDataHolders.get(position);

        // Gives the crop view the same band height used for the shadow bars added in addShadow.
        cropView.setTopAndBottomOffset(mShadowHeight);
        // With this off, dragging the image to its edge does not hand the gesture to the enclosing
        // pager.
        cropView.setAllowParentInterceptOnEdge(false);
        cropView.setImageBitmap(holder.mSourceBmp);

        // Copies the view's current matrices into the holder on every change, so the state
        // outlives this page view when the pager destroys it.
        cropView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

            @Override
            public void onMatrixChanged(RectF rect) {
                holder.baseMatrix = cropView.getBaseMatrix();
                holder.supportMatrix = cropView.getSupportMatrix();
            }
        });
        // Applied after the bitmap is set, so a page re-created by the pager shows the pan and
        // zoom the user left it with.
        cropView.setDisplayMatrix(holder.supportMatrix);
        addShadow(root, cropView);

        // The pager needs the page both added to the container and returned, because
        // isViewFromObject matches the two by identity.
        container.addView(root);
        return root;
    }

    private void addShadow(final RelativeLayout root, final CropImageView cropView) {

        View top = new View(mContext);
        // ARGB colour with alpha 0x80, which is roughly half-transparent black; the bottom bar
        // below uses the same colour.
        top.setBackgroundColor(Color.parseColor("#80000000"));
        RelativeLayout.LayoutParams toplp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mShadowHeight);
        toplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(top, toplp);

        // The bottom bar is a nested layout so the two rotate buttons can be centred vertically
        // inside it.
        RelativeLayout mRL = new RelativeLayout(mContext);
        final TextView leftBtn = new TextView(mContext);
        final TextView rightBtn = new TextView(mContext);

        leftBtn.setBackgroundResource(R.drawable.ico_turnleft);
        rightBtn.setBackgroundResource(R.drawable.ico_turnright);

        RelativeLayout.LayoutParams left_rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams right_rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        left_rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right_rlp.addRule(RelativeLayout.CENTER_VERTICAL);

        // Only the left icon's width is measured, and the layout below uses it for both buttons.
        int drawableWidth = leftBtn.getBackground().getIntrinsicWidth();
        final int gap = Util.dipToPx(mContext, 34);
        // Centres the button pair horizontally. For example, with a 1080 px screen, a 102 px gap
        // (34 dp at density 3) and 90 px icons, margin = (1080 - 102 - 180) / 2 = 399. The right
        // button then starts at 399 + 102 + 90 = 591.
        int margin = (Constants.ScreenWidth - gap - drawableWidth * 2) / 2;

        left_rlp.leftMargin = margin;
        right_rlp.leftMargin = margin + gap + drawableWidth;

        mRL.addView(leftBtn, left_rlp);
        mRL.addView(rightBtn, right_rlp);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rotates the crop view a further 90 degrees in the negative direction;
                // the right button uses +90.
                cropView.setRotationBy(-90);
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setRotationBy(90);
            }
        });

        mRL.setBackgroundColor(Color.parseColor("#80000000"));
        RelativeLayout.LayoutParams bottomlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mShadowHeight);
        bottomlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(mRL, bottomlp);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added and returned for this position.
        container.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private Matrix getDefaultBaseMatrix(int viewWidth, int viewHeight,
                                        int bmpWidth, int bmpHeight) {
        Matrix mBaseMatrix = new Matrix();
        mBaseMatrix.reset();
        // The two scales fit the bitmap width to the view width, and its height to the square
        // between the bars.
        float widthScale = viewWidth / (float) (bmpWidth);
        float heightScale = (viewHeight - mShadowHeight * 2)
                / (float) (bmpHeight);
        float picScale = Math.max(widthScale, heightScale);// 最小是填充满

        if (!(picScale < 1)) {
            picScale = Math.max(1, picScale);// 保证最小是1
        }

        // Scales first, then translates by half of the leftover space so the scaled bitmap is
        // centred in the whole pager height. For example, with a 1080x1280 view, 100 px shadows
        // and a 540x1080 bitmap, widthScale is 2 and heightScale is 1, so the scale is 2. The
        // scaled bitmap is 1080x2160, and the translation is (0, -440).
        mBaseMatrix.postScale(picScale, picScale);
        mBaseMatrix.postTranslate((viewWidth - (bmpWidth * picScale)) / 2F,
                (viewHeight - (bmpHeight * picScale)) / 2F);

        return mBaseMatrix;
    }

    private Matrix getDefaultSupportMatrix(Matrix baseMatrix, int viewWidth,
                                           int viewHeight, int bmpWidth, int bmpHeight) {
        // Maps the bitmap's bounds through the base matrix to find where it would be drawn, then
        // works out a translation that closes any gaps.
        final RectF rect = getDefaultDisplayRect(baseMatrix, bmpWidth, bmpHeight);

        final float width = rect.width();

        float deltaX = 0;
        float deltaY = 0;
        // 上下
        if (rect.top > 0 + mShadowHeight) {
            // If the image's top sits below the top bar, it is shifted up to meet the bar.
            // Otherwise, if its bottom sits above the bottom bar, it is shifted down to meet that
            // bar.
            deltaY = -(rect.top) + mShadowHeight;
        } else if (rect.bottom < viewHeight - mShadowHeight) {
            deltaY = viewHeight - mShadowHeight - rect.bottom;
        }

        // 左右
        if (width <= viewWidth) {
            // An image no wider than the view is centred horizontally. A wider one is shifted only
            // when its left or right edge leaves a gap.
            deltaX = (viewWidth - width) / 2F - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        Matrix defaultSupportMatrix = new Matrix();
        defaultSupportMatrix.reset();
        defaultSupportMatrix.postTranslate(deltaX,
                Math.round(deltaY * 100) / 100);
        return defaultSupportMatrix;
    }

    /**
     * Helper method that maps the bitmap bounds through the supplied Matrix
     *
     * @param matrix - Matrix to map the bitmap bounds against
     * @return RectF - Displayed Rectangle
     */
    private RectF getDefaultDisplayRect(Matrix matrix, int bmpWidth,
                                        int bmpHeight) {
        RectF rect = new RectF();
        rect.set(0, 0, bmpWidth, bmpHeight);
        matrix.mapRect(rect);
        return rect;
    }

    public static class DataHolder {
        public Bitmap mSourceBmp;
        public BitmapFactory.Options mOptions;

        public Matrix supportMatrix;
        public Matrix baseMatrix;

        /**
         * Returns a new matrix: the base values are copied in and the support matrix is applied
         * after them, so neither stored matrix is changed.
         */
        public Matrix getDrawMatrix() {
            Matrix matrix = new Matrix();
            matrix.set(baseMatrix);
            matrix.postConcat(supportMatrix);
            return matrix;
        }

    }

}
