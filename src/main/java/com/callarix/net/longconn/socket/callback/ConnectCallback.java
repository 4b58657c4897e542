/*
 * A callback that delivers the connected socket or the error from connecting.
 */
package com.callarix.net.longconn.socket.callback;

import com.callarix.net.longconn.socket.AsyncSocket;

public interface ConnectCallback {
    public void onConnectCompleted(Exception ex, AsyncSocket socket);
}
