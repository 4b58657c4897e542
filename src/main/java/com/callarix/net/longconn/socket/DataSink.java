package com.callarix.net.longconn.socket;

import com.callarix.net.longconn.socket.callback.CompletedCallback;
import com.callarix.net.util.ByteBufferList;

/**
 * A destination of bytes. The closed callback hears of the sink closing on its own (the peer
 * ended the connection or an error), with the cause.
 */
public interface DataSink {
    /**
     * Writes and consumes every byte of bb; on failure the sink closes.
     */
    public void write(ByteBufferList bb);

    public boolean isOpen();

    public void setClosedCallback(CompletedCallback handler);

    public CompletedCallback getClosedCallback();

    public AsyncServer getServer();
}
