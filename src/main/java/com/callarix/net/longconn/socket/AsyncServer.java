package com.callarix.net.longconn.socket;

import com.callarix.net.longconn.socket.callback.ConnectCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs connects, socket events and posted tasks for the long connection. Every callback runs on
 * the server's one thread, one at a time. The shut-down callback hears when the connection is
 * over: stop() was called, the peer ended a socket or a connect failed, and nothing else is open.
 */
public class AsyncServer {

    public interface ShutDownCallback {
        public void onShutDown();
    }

    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final AsyncServer mInstance = new AsyncServer();

    public static AsyncServer getDefault() {
        return mInstance;
    }

    private ScheduledThreadPoolExecutor mLoop;

    /** raised by stop(); work of an older generation is dropped */
    private int mGeneration = 0;

    private final Set<AsyncNetworkSocket> mSockets = new HashSet<AsyncNetworkSocket>();

    private int mConnecting = 0;

    private volatile ShutDownCallback mShutDownCallback;

    public void setShutDownCallback(ShutDownCallback callback) {
        mShutDownCallback = callback;
    }

    private synchronized ScheduledThreadPoolExecutor getLoop() {
        if (mLoop == null) {
            mLoop = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AsyncServer");
                    t.setDaemon(true);
                    return t;
                }
            });
            mLoop.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        }
        return mLoop;
    }

    public void postDelayed(final Runnable runnable, long delay) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
        while (true) {
            try {
                getLoop().schedule(task, delay, TimeUnit.MILLISECONDS);
                return;
            } catch (RejectedExecutionException e) {
                // the loop was stopped meanwhile; the next getLoop() makes a new one
            }
        }
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * Runs runnable on the server's thread unless stop() was called since generation.
     */
    void post(final int generation, final Runnable runnable) {
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncServer.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                }
                runnable.run();
            }
        });
    }

    /**
     * Connects on a background thread; callback gets the socket, or the error, on the server's
     * thread.
     */
    public void connectSocket(final String host, final int port, final ConnectCallback callback) {
        final int generation;
        synchronized (this) {
            generation = mGeneration;
            mConnecting++;
        }
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                SocketChannel channel = null;
                Exception error = null;
                try {
                    channel = SocketChannel.open();
                    channel.socket().connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    channel.socket().setTcpNoDelay(true);
                } catch (Exception e) {
                    error = e;
                    closeQuietly(channel);
                    channel = null;
                }
                final SocketChannel connected = channel;
                final Exception ex = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onConnected(generation, connected, ex, callback);
                    }
                });
            }
        }, "AsyncServer-connect");
        connector.setDaemon(true);
        connector.start();
    }

    private void onConnected(int generation, SocketChannel channel, Exception ex, ConnectCallback callback) {
        synchronized (this) {
            if (generation != mGeneration) {
                // stop() was called meanwhile
                closeQuietly(channel);
                return;
            }
        }
        if (ex != null) {
            synchronized (this) {
                if (generation != mGeneration) {
                    return;
                }
                mConnecting--;
            }
            callback.onConnectCompleted(ex, null);
            shutDownIfIdle();
            return;
        }
        AsyncNetworkSocket socket = new AsyncNetworkSocket(this, channel);
        synchronized (this) {
            if (generation != mGeneration) {
                // stop() was called meanwhile
                closeQuietly(channel);
                return;
            }
            mConnecting--;
            mSockets.add(socket);
        }
        socket.startReading(generation);
        callback.onConnectCompleted(null, socket);
    }

    void onSocketEnded(AsyncNetworkSocket socket) {
        synchronized (this) {
            mSockets.remove(socket);
        }
        shutDownIfIdle();
    }

    private void shutDownIfIdle() {
        boolean idle;
        synchronized (this) {
            idle = mSockets.isEmpty() && mConnecting == 0;
        }
        ShutDownCallback callback = mShutDownCallback;
        if (idle && callback != null) {
            callback.onShutDown();
        }
    }

    /**
     * Closes every socket, drops pending connects and posted tasks, then reports the shut-down
     * if anything was open or connecting.
     */
    public void stop() {
        ScheduledThreadPoolExecutor loop;
        List<AsyncNetworkSocket> sockets;
        boolean wasActive;
        synchronized (this) {
            mGeneration++;
            loop = mLoop;
            mLoop = null;
            sockets = new ArrayList<AsyncNetworkSocket>(mSockets);
            mSockets.clear();
            wasActive = !sockets.isEmpty() || mConnecting > 0;
            mConnecting = 0;
        }
        for (AsyncNetworkSocket socket : sockets) {
            socket.close();
        }
        if (loop != null) {
            loop.shutdown();
        }
        if (wasActive) {
            post(new Runnable() {
                @Override
                public void run() {
                    ShutDownCallback callback = mShutDownCallback;
                    if (callback != null) {
                        callback.onShutDown();
                    }
                }
            });
        }
    }

    private static void closeQuietly(SocketChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
            }
        }
    }
}
