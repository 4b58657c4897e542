package com.callarix.net.shortconn;

/**
 * Delivers on the dispatcher thread itself, for the usage-report queue, whose listener needs no
 * UI thread.
 */
public class ReportDelivery implements ResponseDelivery {

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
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

    @Override
    public void postError(Request<?> request, SollaNorError error) {
        postResponse(request, Response.error(error), null);
    }
}
