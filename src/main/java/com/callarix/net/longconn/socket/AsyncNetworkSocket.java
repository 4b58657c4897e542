package com.callarix.net.longconn.socket;

import com.callarix.net.longconn.socket.callback.CompletedCallback;
import com.callarix.net.longconn.socket.callback.DataCallback;
import com.callarix.net.util.ByteBufferList;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A connected TCP socket of an AsyncServer. A reader thread blocks on the channel and passes each
 * arrival to the server's thread; writes go out directly on the caller's thread.
 */
class AsyncNetworkSocket implements AsyncSocket {

    private static final int READ_SIZE = 8192;

    private final AsyncServer mServer;

    private final SocketChannel mChannel;

    /** bytes received and not yet taken by the data callback; used on the server's thread only */
    private final ByteBufferList mPending = new ByteBufferList();

    private DataCallback mDataCallback;

    private CompletedCallback mClosedCallback;

    private volatile boolean mOpen = true;

    /** closed by close(), not by the peer or an error: nothing is reported */
    private volatile boolean mClosedLocally = false;

    private boolean mEndReported = false;

    AsyncNetworkSocket(AsyncServer server, SocketChannel channel) {
        mServer = server;
        mChannel = channel;
    }

    void startReading(final int generation) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception end = null;
                try {
                    while (true) {
                        ByteBuffer b = ByteBuffer.allocate(READ_SIZE);
                        int n = mChannel.read(b);
                        if (n < 0) {
                            end = new EOFException("connection closed by peer");
                            break;
                        }
                        b.flip();
                        final ByteBuffer data = b;
                        mServer.post(generation, new Runnable() {
                            @Override
                            public void run() {
                                onData(data);
                            }
                        });
                    }
                } catch (IOException e) {
                    end = e;
                }
                if (!mClosedLocally) {
                    final Exception ex = end;
                    mServer.post(generation, new Runnable() {
                        @Override
                        public void run() {
                            reportEnd(ex);
                        }
                    });
                }
            }
        }, "AsyncServer-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void onData(ByteBuffer data) {
        mPending.add(data);
        if (mDataCallback != null && mPending.hasRemaining()) {
            mDataCallback.onDataAvailable(this, mPending);
        }
    }

    private void reportEnd(Exception ex) {
        if (mEndReported || mClosedLocally) {
            return;
        }
        mEndReported = true;
        mOpen = false;
        closeChannel();
        if (mClosedCallback != null) {
            mClosedCallback.onCompleted(ex);
        }
        mServer.onSocketEnded(this);
    }

    @Override
    public void write(ByteBufferList bb) {
        if (!mOpen) {
            return;
        }
        try {
            ByteBuffer b;
            while ((b = bb.remove()) != null) {
                while (b.hasRemaining()) {
                    mChannel.write(b);
                }
            }
        } catch (IOException e) {
            // the reader thread sees the closed channel and reports the end
            mOpen = false;
            closeChannel();
        }
    }

    /**
     * Closes the socket without reporting to the closed callback.
     */
    void close() {
        mClosedLocally = true;
        mOpen = false;
        closeChannel();
    }

    private void closeChannel() {
        try {
            mChannel.close();
        } catch (IOException e) {
        }
    }

    @Override
    public boolean isOpen() {
        return mOpen;
    }

    @Override
    public void setDataCallback(DataCallback callback) {
        mDataCallback = callback;
    }

    @Override
    public DataCallback getDataCallback() {
        return mDataCallback;
    }

    @Override
    public void setClosedCallback(CompletedCallback handler) {
        mClosedCallback = handler;
    }

    @Override
    public CompletedCallback getClosedCallback() {
        return mClosedCallback;
    }

    @Override
    public AsyncServer getServer() {
        return mServer;
    }
}
