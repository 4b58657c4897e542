/*
 * Loads images into a Fresco drawee view as small, downsampled requests. Both setImageURI
 * overloads end in the four-argument one. It builds an ImageRequest marked as a small image, with
 * local thumbnail previews and resize options. It then wraps the request in a pipeline controller
 * that replaces the current one.
 */
package com.callarix.app.widget.imageview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SmallDraweeView extends SimpleDraweeView{

	public SmallDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmallDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmallDraweeView(Context context) {
		super(context);
	}

	/** 
	 * 以小图方式加载，宽高均为requestWidth
	 */
	public void setImageURI(Uri uri, final Object callerContext, int requestWidth) {
		// Square request: a requestWidth of 120 becomes ResizeOptions(120, 120).
		setImageURI(uri, callerContext, requestWidth, requestWidth);
	}
	
	/** 
	 * 以小图方式加载，并按指定宽高缩放
	 */
	public void setImageURI(Uri uri, final Object callerContext, int requestWidth, int requestHeight) {
		ImageRequest imageRequest = null;
		if (uri != null) {
			imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
					.setImageType(ImageRequest.ImageType.SMALL)
					.setLocalThumbnailPreviewsEnabled(true)
					.setResizeOptions(new ResizeOptions(requestWidth, requestHeight))
					.build();
		}
		// Passing the current controller lets Fresco reuse it instead of building a new one on
		// each call.
		PipelineDraweeControllerBuilder builder = 
				Fresco.newDraweeControllerBuilder().setCallerContext(callerContext).setOldController(getController());
		// With a null uri no request is attached, so the controller that replaces the old one has
		// no image to load.
		if (imageRequest != null) builder.setImageRequest(imageRequest);
		AbstractDraweeController controller = builder.build();
		setController(controller);
	}
}
