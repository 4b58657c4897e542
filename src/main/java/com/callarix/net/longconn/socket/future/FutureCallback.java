package com.callarix.net.longconn.socket.future;

/**
 * {@link Future#setCallback(FutureCallback)} 的回调
 */
public interface FutureCallback<T> {
    /**
     * Callback function that is invoked upon completion of the
     * parent {@link Future}.
     * @param e Exception during the operation, null upon successful completion. 
     * @param result Result of the operation, null upon unsuccessful completion.
     */
    public void onCompleted(Exception e, T result);
}
