/*
 * Loads one image through the Fresco pipeline without a view and hands the decoded bitmap to an
 * OnLoaderCallback. A constructor builds a DraweeHolder with a GenericDraweeHierarchy and attaches
 * it by hand. Each request call builds an ImageRequest, starts a decoded-image fetch and installs
 * a controller. That controller's listener reads the fetch result once the final image is set. Set
 * the callback before calling request, and call detach when the owner no longer needs loads.
 */
package com.callarix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public class DraweeLoadTask {

    /**
     * Holder that owns the current controller; it is never placed in a view, so attach and detach
     * are driven by hand.
     */
    private DraweeHolder<DraweeHierarchy> mDraweeHolder;
    private GenericDraweeHierarchy mHierarchy;

    private OnLoaderCallback callback;


    /**
     * Last result reference read in onFinalImageSet; it is closed in that same callback, so it is
     * valid only while the callback runs.
     */
    private CloseableReference<CloseableImage> imageReference = null;



    public DraweeLoadTask(Context context) {
        init(context, null);
    }

    public DraweeLoadTask(Context context, Drawable pressState) {
        init(context, pressState);
    }

    /**
     * Lets init run once per instance; a second call would otherwise create another holder and
     * hierarchy.
     */
    private boolean mInitialised = false;
    private void init(Context context, Drawable pressState) {
        if (!mInitialised) {
            mInitialised = true;
            mDraweeHolder = DraweeHolder.create(null, context);
            // Attaching at creation lets a controller start loading as soon as setController is
            // called, since no view will ever attach the holder.
            mDraweeHolder.onAttach();
            initHierarchy(context.getResources(), pressState);
        }
    }

    private void initHierarchy(Resources resources, Drawable pressState) {
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(resources);
        // A null pressState leaves the hierarchy without a pressed overlay.
        if(pressState != null) {
            builder.setPressedStateOverlay(pressState);
        }
        mHierarchy = builder.build();
        mDraweeHolder.setHierarchy(mHierarchy);
    }


    /**
     * Counterpart of the onAttach in init: detaches the holder and with it the current controller.
     */
    public void detach() {
        if(mDraweeHolder != null) {
            mDraweeHolder.onDetach();
        }
    }


    /**
     * As a postprocessor it receives the decoded bitmap and passes it to whatever callback is set
     * at the moment process runs.
     */
    Postprocessor redMeshPostprocessor = new BasePostprocessor() {
        @Override
        public String getName() {
            return "redMeshPostprocessor";
        }

        @Override
        public void process(Bitmap bitmap) {
            if(callback!=null) callback.onLoaded(bitmap);
        }
    };



    public void request(Uri uri, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                ;

        // Resizing needs both sizes positive. request(uri, 200, 0) and the one-argument overloads
        // load at the decoded size.
        if(width > 0 && height > 0) {
            ResizeOptions resize = new ResizeOptions(width, height);
            builder.setResizeOptions(resize);
        }

        ImageRequest imageRequest = builder.build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // A separate fetch for the same request, with this task as caller context; its result, not
        // the controller's image, is what reaches the callback.
        final DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, this);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mDraweeHolder.getController())
                .setImageRequest(imageRequest)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                @Nullable Animatable animatable) {
                        CloseableReference<CloseableImage> closeableImageRef = null;
                        try {
                            // getResult returns null if this fetch has not finished yet, and then
                            // no callback fires.
                            closeableImageRef = dataSource.getResult();
                            imageReference = closeableImageRef;

                            if (imageReference != null) {
                                final CloseableImage image = imageReference.get();
                                // Only static bitmaps reach the callback; animated or other image
                                // types are skipped.
                                if(image != null && image instanceof CloseableStaticBitmap) {
                                    CloseableStaticBitmap closeableStaticBitmap =
                                            (CloseableStaticBitmap) image;
                                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    // The bitmap belongs to the pipeline and its reference is
                                    // closed in finally, so onLoaded must copy it to keep it.
                                    if(bitmap != null && !bitmap.isRecycled()) {
                                        if(callback!=null) callback.onLoaded(bitmap);
                                    }
                                }
                            }
                        } finally {
                            // Closing here ends the fetch; the same close in onFailure and
                            // onRelease covers the paths where no final image arrives.
                            dataSource.close();
                            CloseableReference.closeSafely(imageReference);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        dataSource.close();
                    }

                    @Override
                    public void onRelease(String id) {
                        dataSource.close();
                    }
                })
                .setTapToRetryEnabled(true)
                .build()
                ;

        mDraweeHolder.setController(controller);
    }

    /**
     * String overloads parse to a Uri and keep the same resize rule; request(url) passes 0, 0, so
     * no resize.
     */
    public void request(String url, int width, int height) {
        Uri uri = Uri.parse(url);
        request(uri, width, height);
    }

    public void request(String url) {
        request(url, 0, 0);
    }

    public void request(Uri uri) {
        request(uri, 0, 0);
    }


    /**
     * Exposes the hierarchy so callers can set placeholders or scaling on it.
     */
    public GenericDraweeHierarchy getHierarchy() {
        return mHierarchy;
    }


    public void setOnLoaderCallback(OnLoaderCallback callback) {
        this.callback = callback;
    }

    public interface OnLoaderCallback {
        void onLoaded(Bitmap bitmap);
    }

}
