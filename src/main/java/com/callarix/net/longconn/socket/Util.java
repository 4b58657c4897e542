package com.callarix.net.longconn.socket;

import com.callarix.net.longconn.socket.callback.CompletedCallback;
import com.callarix.net.util.ByteBufferList;

import java.io.IOException;

public class Util {

    /**
     * Writes all of bb to sink, then tells callback: null when every byte went out, the error
     * otherwise (also for a missing or closed sink).
     */
    public static void writeAll(DataSink sink, ByteBufferList bb, CompletedCallback callback) {
        if (sink == null || !sink.isOpen()) {
            callback.onCompleted(new IOException("socket is not open"));
            return;
        }
        sink.write(bb);
        if (bb.remaining() == 0 && sink.isOpen()) {
            callback.onCompleted(null);
        } else {
            callback.onCompleted(new IOException("socket write failed"));
        }
    }
}
