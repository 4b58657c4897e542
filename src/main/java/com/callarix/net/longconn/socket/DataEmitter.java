package com.callarix.net.longconn.socket;

import com.callarix.net.longconn.socket.callback.DataCallback;

/**
 * A source of bytes: each arrival is handed to the data callback on the server's thread. Bytes
 * the callback leaves in the list are kept and handed over again with the next arrival.
 */
public interface DataEmitter {
    public void setDataCallback(DataCallback callback);

    public DataCallback getDataCallback();

    public AsyncServer getServer();
}
