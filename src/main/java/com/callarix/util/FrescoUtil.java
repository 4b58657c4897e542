/*
 * Helpers for Fresco: one binds a URL and listener to a SimpleDraweeView, the others turn paths
 * and resource ids into URI strings the pipeline accepts.
 */
package com.callarix.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class FrescoUtil {

    public static void loadImageIfNeedListener(SimpleDraweeView draweeView, String url, ControllerListener controllerListener){
        // The view is passed as caller context so pipeline listeners can tell which view a request
        // came from.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(controllerListener)
                .setCallerContext(draweeView);

        DraweeController draweeController = controller.build();
        draweeView.setController(draweeController);
    }

    public static String convertToLocalFile(String uri){
        if(!uri.startsWith("file")){
            uri = "file://" + uri;
        }

        return uri;
    }

    public static String convertToResource(int resId) {
        return "res:///" + resId;
    }

    public static String convertToAsset(String path) {
        if(!path.startsWith("asset")) {
            path = "asset://" + path;
        }
        return  path;
    }
}
