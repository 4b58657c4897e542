package com.callarix.net.shortconn.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Big-endian ints and longs, and strings as an int byte count plus UTF-8 bytes, for the files
 * under sollanor/meta.
 */
public class MetaUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static int read(InputStream is) throws IOException {
        int b = is.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    public static void writeInt(OutputStream os, int n) throws IOException {
        os.write((n >>> 24) & 0xff);
        os.write((n >>> 16) & 0xff);
        os.write((n >>> 8) & 0xff);
        os.write(n & 0xff);
    }

    public static int readInt(InputStream is) throws IOException {
        return (read(is) << 24) | (read(is) << 16) | (read(is) << 8) | read(is);
    }

    public static void writeLong(OutputStream os, long n) throws IOException {
        writeInt(os, (int) (n >>> 32));
        writeInt(os, (int) n);
    }

    public static long readLong(InputStream is) throws IOException {
        return ((long) readInt(is) << 32) | (readInt(is) & 0xffffffffL);
    }

    public static void writeString(OutputStream os, String s) throws IOException {
        byte[] b = s.getBytes(UTF8);
        writeInt(os, b.length);
        os.write(b, 0, b.length);
    }

    public static String readString(InputStream is) throws IOException {
        int n = readInt(is);
        if (n < 0) {
            throw new IOException("bad string length " + n);
        }
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = is.read(b, off, n - off);
            if (r == -1) {
                throw new EOFException();
            }
            off += r;
        }
        return new String(b, UTF8);
    }
}
