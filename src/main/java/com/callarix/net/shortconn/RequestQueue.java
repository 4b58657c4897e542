package com.callarix.net.shortconn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests wait here by priority; each dispatcher thread sends them one at a time over its own
 * socket to ServerConfig.ip:shortcon_port and hands the outcome to the delivery.
 */
public class RequestQueue {

    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    private final PriorityBlockingQueue<Request<?>> mNetworkQueue = new PriorityBlockingQueue<Request<?>>();

    private final Cache mCache;

    private final ResponseDelivery mDelivery;

    private final NetworkDispatcher[] mDispatchers;

    public RequestQueue(Cache cache, int threadPoolSize, ResponseDelivery delivery) {
        mCache = cache;
        mDispatchers = new NetworkDispatcher[threadPoolSize];
        mDelivery = delivery;
    }

    /**
     * A started queue of four dispatchers that delivers on the main thread.
     */
    public static RequestQueue newRequestQueue() {
        RequestQueue queue = new RequestQueue(new NoCache(), DEFAULT_NETWORK_THREAD_POOL_SIZE,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        queue.start();
        return queue;
    }

    public void start() {
        stop();
        mCache.initialize();
        for (int i = 0; i < mDispatchers.length; i++) {
            NetworkDispatcher dispatcher = new NetworkDispatcher(mNetworkQueue, mDelivery);
            mDispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    /**
     * Stops the dispatchers; queued requests stay queued for the next start.
     */
    public void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].quit();
                mDispatchers[i] = null;
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setSequence(mSequenceGenerator.incrementAndGet());
        request.prepareHeader();
        request.addMarker("add-to-queue");
        mNetworkQueue.add(request);
        return request;
    }
}
