package com.callarix.net.util;

import java.nio.charset.Charset;

public class RC4Util {

    private static final Charset KEY_CHARSET = Charset.forName("UTF-8");

    /**
     * RC4 of data with the UTF-8 bytes of key. Stateless: every call starts a fresh keystream,
     * so the same call both encrypts and decrypts.
     */
    public static byte[] RC4Base(byte[] data, String key) {
        byte[] k = key.getBytes(KEY_CHARSET);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        int x = 0;
        int y = 0;
        for (int n = 0; n < data.length; n++) {
            x = (x + 1) & 0xff;
            y = (y + s[x]) & 0xff;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            out[n] = (byte) (data[n] ^ s[(s[x] + s[y]) & 0xff]);
        }
        return out;
    }
}
