package com.callarix.net.util;

import java.security.SecureRandom;

public class RandomUtil {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 16 random ASCII letters and digits (the session's RC4 key).
     */
    public static String getRandom16() {
        char[] c = new char[16];
        for (int i = 0; i < c.length; i++) {
            c[i] = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
        }
        return new String(c);
    }
}
