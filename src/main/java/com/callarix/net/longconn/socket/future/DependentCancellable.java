/*
 * A Cancellable that can be given a parent Cancellable through setParent.
 */
package com.callarix.net.longconn.socket.future;

/**
 * 加入了 {@link #setParent(Cancellable)} 
 * 
 */
public interface DependentCancellable extends Cancellable {
    public DependentCancellable setParent(Cancellable parent); 
}
