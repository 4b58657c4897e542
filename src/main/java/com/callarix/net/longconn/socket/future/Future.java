package com.callarix.net.longconn.socket.future;

/**
 * A result that arrives later; the callback hears of it once it is done.
 */
public interface Future<T> extends Cancellable {
    public Future<T> setCallback(FutureCallback<T> callback);
}
