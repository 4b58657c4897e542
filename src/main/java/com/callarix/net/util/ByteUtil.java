package com.callarix.net.util;

public class ByteUtil {

    /**
     * The first two bytes as a big-endian signed short.
     */
    public static short byteToShort(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }
}
