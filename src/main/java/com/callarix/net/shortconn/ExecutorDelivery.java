package com.callarix.net.shortconn;

import android.os.Handler;

/**
 * Delivers responses and errors on the thread of the given handler (the main thread for the
 * app's queue).
 */
public class ExecutorDelivery implements ResponseDelivery {

    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        request.addMarker("post-response");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    request.finish("canceled-at-delivery");
                    return;
                }
                request.deliver(response);
                request.finish("done");
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, SollaNorError error) {
        request.addMarker("post-error");
        postResponse(request, Response.error(error), null);
    }
}
