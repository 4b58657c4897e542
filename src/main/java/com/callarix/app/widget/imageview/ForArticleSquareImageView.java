/*
 * Loads an image through a Fresco controller that downscales to about 640x640 and uses this view
 * as its listener. When the final image is set, it passes the view's tag string and the stored tag
 * list to the TagContainerView. The two-argument setTag must be called before a load completes.
 * The plain View tag must also be non-null, because onFinalImageSet calls toString on it.
 */
package com.callarix.app.widget.imageview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.callarix.app.widget.tags.TagContainerView;
import com.callarix.pb.SollanorProto;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * 为ArticleView加载正方形图片，并在图片加载成功后调用TagContainerView的setTag方法绘制标签
 */
public class ForArticleSquareImageView extends SquareImageView implements ControllerListener<ImageInfo>{

    public ForArticleSquareImageView(Context context) {
        super(context);
    }

    public ForArticleSquareImageView(Context context, AttributeSet attrSet){
        super(context, attrSet);
    }

    public ForArticleSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TagContainerView tagContainerView;
    private List<SollanorProto.PicTag> tags;

    /**
     * Stores the container and the list for onFinalImageSet; it does not touch the View tag read
     * there.
     */
    public void setTag(TagContainerView tagContainerView, List<SollanorProto.PicTag> tags) {
        this.tagContainerView = tagContainerView;
        this.tags = tags;
    }

    /**
     * Only the final-image callback forwards the tags; the other callbacks do nothing.
     */
    @Override
    public void onSubmit(String id, Object callerContext) {

    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Reads the tag set through View.setTag(Object), not the list stored by the two-argument
        // setTag.
        tagContainerView.setTag(getTag().toString(), tags);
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

    @Override
    public void setImageURI(Uri uri) {
        // Passing the old controller lets Fresco reuse it; registering this view is what triggers
        // tag drawing once loading finishes.
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setUri(uri).setControllerListener(this).
                setOldController(this.getController()).
                setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(640, 640))
                        .build()).build();
        setController(controller);
    }

}
