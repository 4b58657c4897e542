/*
 * A callback that receives incoming buffered data together with the emitter it came from.
 */
package com.callarix.net.longconn.socket.callback;

import com.callarix.net.longconn.socket.DataEmitter;
import com.callarix.net.util.ByteBufferList;

public interface DataCallback {
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb);
}
