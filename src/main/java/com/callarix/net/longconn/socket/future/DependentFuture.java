package com.callarix.net.longconn.socket.future;

/**
 * 增加 {@link #setParent(Cancellable)} 的 {@link Future}
 */
public interface DependentFuture<T> extends Future<T>, DependentCancellable {
}
