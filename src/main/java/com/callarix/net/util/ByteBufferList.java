package com.callarix.net.util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * A queue of byte buffers read or written as one stream: the receive buffer of the short and the
 * long connection, and the frames handed to a socket for writing.
 */
public class ByteBufferList {

    private final ArrayDeque<ByteBuffer> mBuffers = new ArrayDeque<ByteBuffer>();

    private int remaining = 0;

    /**
     * A new heap buffer of size bytes, position 0, limit size.
     */
    public static ByteBuffer obtain(int size) {
        return ByteBuffer.allocate(size);
    }

    /**
     * Appends the remaining bytes of b; an empty buffer is ignored.
     */
    public ByteBufferList add(ByteBuffer b) {
        if (b.remaining() > 0) {
            mBuffers.addLast(b);
            remaining += b.remaining();
        }
        return this;
    }

    public int remaining() {
        return remaining;
    }

    public boolean hasRemaining() {
        return remaining > 0;
    }

    /**
     * Removes and returns the first buffer, or null when empty.
     */
    public ByteBuffer remove() {
        ByteBuffer b = mBuffers.pollFirst();
        if (b != null) {
            remaining -= b.remaining();
        }
        return b;
    }

    /**
     * Fills bytes completely from the front of the list, consuming them.
     */
    public void get(byte[] bytes) {
        if (bytes.length > remaining) {
            throw new BufferUnderflowException();
        }
        int offset = 0;
        while (offset < bytes.length) {
            ByteBuffer b = mBuffers.peekFirst();
            int n = Math.min(b.remaining(), bytes.length - offset);
            b.get(bytes, offset, n);
            offset += n;
            if (!b.hasRemaining()) {
                mBuffers.pollFirst();
            }
        }
        remaining -= bytes.length;
    }

    /**
     * Copies the first size bytes without consuming them.
     */
    public byte[] peekBytes(int size) {
        if (size > remaining) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[size];
        int offset = 0;
        for (ByteBuffer b : mBuffers) {
            if (offset >= size) {
                break;
            }
            ByteBuffer dup = b.duplicate();
            int n = Math.min(dup.remaining(), size - offset);
            dup.get(bytes, offset, n);
            offset += n;
        }
        return bytes;
    }

    /**
     * Consumes and returns every remaining byte.
     */
    public byte[] getAllByteArray() {
        byte[] bytes = new byte[remaining];
        get(bytes);
        return bytes;
    }

    /**
     * Drops every buffer; the list stays usable and empty.
     */
    public void recycle() {
        mBuffers.clear();
        remaining = 0;
    }
}
