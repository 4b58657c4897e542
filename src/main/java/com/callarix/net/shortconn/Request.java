package com.callarix.net.shortconn;

import android.content.Context;
import android.os.SystemClock;

import com.callarix.config.Constants;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.net.ServerConfig;
import com.callarix.net.util.NetworkTypeUtil;
import com.callarix.pb.SollanorMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every short-connection request. A subclass names its command in buildRequestHeader,
 * gives its body in getRequestBody (null = none), decodes the reply in parseNetworkResponse and
 * hands the result on in deliverResponse.
 *
 * @param <T> type of the parsed reply
 */
public abstract class Request<T> implements Comparable<Request<?>> {

    /**
     * Order in which queued requests are sent: IMMEDIATE first, LOW last.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /** deviceType of every header: Android */
    private static final int DEVICE_TYPE = 2;

    private Response.ErrorListener mErrorListener;

    private Integer mSequence;

    private Priority mPriority = Priority.NORMAL;

    private RetryPolicy mRetryPolicy;

    private volatile boolean mCanceled = false;

    /** cmdId of the last header built, reported with a network error */
    private int mCmdId;

    private final List<String> mMarkers = new ArrayList<String>();

    private long mStartTime = -1;

    public Request(Response.ErrorListener listener) {
        mErrorListener = listener;
    }

    /** The body to send, or null for none. */
    protected abstract byte[] getRequestBody();

    /** Sets cmdId and the user's fields; seqNo, deviceType, clientver and isCompress are preset. */
    protected abstract void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder);

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response) throws ParseError;

    protected abstract void deliverResponse(int statusCode, T response);

    /** Replaces the error listener given to the constructor. */
    protected void setErrorListener(Response.ErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Hands an error to the error listener and posts NetworkErrorEvent with this request's
     * cmdId.
     */
    public void deliverError(SollaNorError error) {
        if (mErrorListener != null) {
            mErrorListener.onError(error);
        }
        EventBus.getDefault().post(new NetworkErrorEvent(mCmdId));
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    /**
     * A fresh policy for the current network: one retry, starting from a read timeout of 10 s on
     * WiFi/4G, 20 s on 3G and 30 s otherwise, doubled on the retry.
     */
    public RetryPolicy getRetryPolicy(Context context) {
        int timeout = 30 * 1000;
        if (context != null) {
            switch (NetworkTypeUtil.getNetworkState(context)) {
                case NET_WIFI:
                case NET_4G:
                    timeout = 10 * 1000;
                    break;
                case NET_3G:
                    timeout = 20 * 1000;
                    break;
                default:
                    break;
            }
        }
        return new DefaultRetryPolicy(timeout, 1);
    }

    RetryPolicy getCurrentRetryPolicy() {
        if (mRetryPolicy == null) {
            mRetryPolicy = getRetryPolicy(null);
        }
        return mRetryPolicy;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    final void setSequence(int sequence) {
        mSequence = sequence;
    }

    public final int getSequence() {
        if (mSequence == null) {
            throw new IllegalStateException("getSequence called before setSequence");
        }
        return mSequence;
    }

    private SollanorMessage.MsgHeader mHeader;

    /**
     * The header to send, built when the request is queued: callers change the profile right after queueing (logout
     * clears the token that its own request must still carry).
     */
    SollanorMessage.MsgHeader getHeader() {
        return mHeader;
    }

    void prepareHeader() {
        mHeader = buildHeader();
    }

    /**
     * The preset fields, then whatever buildRequestHeader sets.
     */
    SollanorMessage.MsgHeader buildHeader() {
        SollanorMessage.MsgHeader.Builder builder = SollanorMessage.MsgHeader.newBuilder();
        builder.setSeqNo(getSequence())
                .setDeviceType(DEVICE_TYPE)
                .setClientver(Constants.versionCode)
                .setIsCompress(true);
        buildRequestHeader(builder);
        SollanorMessage.MsgHeader header = builder.build();
        mCmdId = header.getCmdId();
        return header;
    }

    /**
     * Calls deliverResponse for a successful response, deliverError otherwise.
     */
    @SuppressWarnings("unchecked")
    void deliver(Response<?> response) {
        if (response.isSuccess()) {
            deliverResponse(response.statusCode, (T) response.result);
        } else {
            deliverError(response.error);
        }
    }

    /**
     * Records a step of this request's life, timed, when logging is on.
     */
    void addMarker(String tag) {
        if (ServerConfig.LOG_ENABLE) {
            synchronized (mMarkers) {
                long now = SystemClock.elapsedRealtime();
                if (mStartTime < 0) {
                    mStartTime = now;
                }
                mMarkers.add((now - mStartTime) + "ms " + tag);
            }
        }
    }

    /**
     * Ends the marker log, writing it when logging is on.
     */
    void finish(String tag) {
        if (ServerConfig.LOG_ENABLE) {
            addMarker(tag);
            synchronized (mMarkers) {
                SollaNorLog.v("cmd %d seq %s: %s", mCmdId, mSequence, mMarkers.toString());
            }
        }
    }

    /**
     * Clears the marker log, so a request that went through once can be added again.
     */
    public void resetMarkLog() {
        synchronized (mMarkers) {
            mMarkers.clear();
            mStartTime = -1;
        }
    }

    @Override
    public int compareTo(Request<?> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();
        return left == right ? this.mSequence - other.mSequence : right.ordinal() - left.ordinal();
    }

    private static class DefaultRetryPolicy implements RetryPolicy {

        private int mCurrentTimeoutMs;

        private int mCurrentRetryCount;

        private final int mMaxNumRetries;

        DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries) {
            mCurrentTimeoutMs = initialTimeoutMs;
            mMaxNumRetries = maxNumRetries;
        }

        @Override
        public int getCurrentTimeout() {
            return mCurrentTimeoutMs;
        }

        @Override
        public int getCurrentRetryCount() {
            return mCurrentRetryCount;
        }

        @Override
        public void retry(SollaNorError error) throws SollaNorError {
            mCurrentRetryCount++;
            mCurrentTimeoutMs += mCurrentTimeoutMs;
            if (mCurrentRetryCount > mMaxNumRetries) {
                throw error;
            }
        }
    }
}
