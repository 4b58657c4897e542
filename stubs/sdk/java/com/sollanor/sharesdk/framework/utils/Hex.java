/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): bytes as lower-case
 * hex, for its Encrypt.str2MD5Str.
 */
package com.sollanor.sharesdk.framework.utils;

public class Hex {

    public static String byte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }
}
