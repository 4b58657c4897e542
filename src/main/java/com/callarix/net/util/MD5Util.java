/*
 * Computes the MD5 digest of a string's bytes, returning null for a null or empty string or if the
 * digest cannot be created.
 */
package com.callarix.net.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5Util {

    public static byte[] StringToMD5(String str) {
        if(TextUtils.isEmpty(str)) return null; 
        
        byte[] digest = null;
        // Uses the platform default charset, so the digest depends on it for non-ASCII text.
        byte[] strTemp = str.getBytes();
        
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            digest= mdTemp.digest();
        } catch (Exception e) {
        }
        
        return digest;
    }
    
}
