package com.callarix.net.shortconn.socket;

import com.callarix.net.exception.ConnectTimeoutException;
import com.callarix.net.exception.HostnameResolutionException;
import com.callarix.net.exception.ServerSocketClosedException;
import com.callarix.net.exception.SocketSoTimeout;
import com.callarix.net.util.ByteBufferList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * The TCP socket of SocketClient and UploadPicClient: a blocking connect with a timeout in
 * seconds, then non-blocking reads that take whatever has arrived.
 */
public class SocketStub {

    private static final int DEFAULT_TIMEOUT = 10;

    private static final int WRITE_TIMEOUT = 30 * 1000;

    private static final int READ_SIZE = 8192;

    private SocketChannel mChannel;

    private Selector mWriteSelector;

    /** connect timeout in seconds */
    private int mTimeout = DEFAULT_TIMEOUT;

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public synchronized boolean isConnected() {
        return mChannel != null && mChannel.isOpen() && mChannel.isConnected();
    }

    public synchronized void connect(String uri, int port) throws ConnectTimeoutException, HostnameResolutionException, IOException {
        disconnect();
        InetAddress address;
        try {
            address = InetAddress.getByName(uri);
        } catch (UnknownHostException e) {
            throw new HostnameResolutionException(uri + ": " + e.getMessage());
        }
        SocketChannel channel = SocketChannel.open();
        try {
            channel.socket().connect(new InetSocketAddress(address, port), mTimeout * 1000);
            channel.socket().setTcpNoDelay(true);
            channel.configureBlocking(false);
        } catch (SocketTimeoutException e) {
            channel.close();
            throw new ConnectTimeoutException("socket connect timeout:" + mTimeout + "s");
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        mChannel = channel;
    }

    public synchronized void disconnect() {
        if (mWriteSelector != null) {
            try {
                mWriteSelector.close();
            } catch (IOException e) {
            }
            mWriteSelector = null;
        }
        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (IOException e) {
            }
            mChannel = null;
        }
    }

    /**
     * Writes every byte of bbl, consuming it.
     */
    public synchronized void write(ByteBufferList bbl) throws IOException {
        if (!isConnected()) {
            throw new ServerSocketClosedException("socket is not connected");
        }
        try {
            ByteBuffer b;
            while ((b = bbl.remove()) != null) {
                while (b.hasRemaining()) {
                    if (mChannel.write(b) == 0) {
                        waitWritable();
                    }
                }
            }
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    private void waitWritable() throws IOException {
        if (mWriteSelector == null) {
            mWriteSelector = Selector.open();
            mChannel.register(mWriteSelector, SelectionKey.OP_WRITE);
        }
        if (mWriteSelector.select(WRITE_TIMEOUT) == 0) {
            throw new SocketSoTimeout("Socket write timeout:" + WRITE_TIMEOUT + "ms");
        }
        mWriteSelector.selectedKeys().clear();
    }

    /**
     * Appends to bbl whatever has arrived, without waiting. The server closing the connection
     * gives ServerSocketClosedException.
     */
    public synchronized void read(ByteBufferList bbl) throws IOException {
        if (!isConnected()) {
            throw new ServerSocketClosedException("socket is not connected");
        }
        int n;
        do {
            ByteBuffer b = ByteBufferList.obtain(READ_SIZE);
            try {
                n = mChannel.read(b);
            } catch (IOException e) {
                disconnect();
                throw e;
            }
            if (n < 0) {
                disconnect();
                throw new ServerSocketClosedException("server closed the connection");
            }
            b.flip();
            bbl.add(b);
        } while (n == READ_SIZE);
    }
}
