package com.callarix.net.longconn.socket.wrapper;

import com.callarix.net.longconn.socket.AsyncSocket;

/**
 * An AsyncSocket that wraps another socket; getSocket returns the wrapped one.
 */
public interface AsyncSocketWrapper extends AsyncSocket, DataEmitterWrapper {
    /**
     * 获得被包装的 {@link AsyncSocket}
     * 
     * @return {@link AsyncSocket}
     */
    public AsyncSocket getSocket();
}
