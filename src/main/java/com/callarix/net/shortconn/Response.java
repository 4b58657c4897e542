package com.callarix.net.shortconn;

/**
 * Encapsulates a parsed response for delivery.
 * 
 * @param <T> Parsed type of this response
 */
public class Response<T> {

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface Listener<T> {
        /** Called when a response is received. */
        void onResponse(int errCode, T response);
    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred with the provided error.
         */
        void onError(SollaNorError error);
    }

    public static final int NETWORK_ERROR = -1;

    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(int code, T result, Cache.Entry cacheEntry) {
        return new Response<T>(code, result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(SollaNorError error) {
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null if the response is successful. */
    public final SollaNorError error;

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        return error == null;
    }

    public final int statusCode;  


    private Response(int code, T result, Cache.Entry cacheEntry) {
        this.statusCode = code;
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(SollaNorError error) {
        this.statusCode = NETWORK_ERROR;
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /**
     * True if this response was a soft-expired one and a second one MAY be coming.
     */
    public boolean intermediate = false;
}
