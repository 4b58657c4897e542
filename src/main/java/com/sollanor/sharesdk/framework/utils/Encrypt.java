/*
 * Provides hashing, AES encryption and decryption, hex and Base64 output, and URL encoding as
 * static helpers. encryptString and decrypt both turn the key into a 16-byte AES key the same way.
 * base64Encode runs encryptString and then Base64-encodes the result. The hex and MD5 helpers turn
 * a string into its digest in printable form. The URL encoders build on URLEncoder. No state is
 * kept between calls.
 */
package com.sollanor.sharesdk.framework.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
	/**
	 * Returns the 20-byte SHA-1 digest of the string's UTF-8 bytes.
	 */
	public static byte[] toByteBySHA(String src) throws Exception{
		byte[] src_byte = src.getBytes("utf-8");
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(src_byte);
		return digest.digest();
	}
	/**
	 * 加密 （AES）
	 * @param key : KEY
	 * @param needEncyptStr : 需要加密的字符串
	 * @return : 加密后的字节
	 * @throws Exception
	 */
	public static byte[] encryptString(String key, String needEncyptStr) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");//key
		byte[] temp = new byte[16];
		// The key is fitted to exactly 16 bytes, so AES-128 is always used: "abc" gives 3 key
		// bytes followed by 13 zero bytes, and a 20-byte key keeps only its first 16 bytes.
		System.arraycopy(keyBytes, 0, temp, 0, Math.min(keyBytes.length, 16));
		byte[] needEncyptBytes = needEncyptStr.getBytes("UTF-8");//需要加密的字符串
		SecretKeySpec keySpec = new SecretKeySpec(temp, "AES");
		// Asks for the "BC" provider by name, so getInstance throws if that provider is not
		// registered.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// With PKCS7 and 16-byte blocks, the output is always a whole block longer or padded up: 5
		// input bytes give 16, and 16 input bytes give 32.
		byte[] result = new byte[cipher.getOutputSize(needEncyptBytes.length)];
		int ctLength = cipher.update(needEncyptBytes, 0, needEncyptBytes.length, result, 0);
		ctLength += cipher.doFinal(result, ctLength);
		return result;
    }
	
	/**
	 * 加密 （AES）
	 * @param key : KEY 字节
	 * @param needEncyptStr : 需要加密的字符串
	 * @return : 加密后的字节
	 * @throws Exception
	 */
	public static byte[] encryptBytes(byte[] key, String needEncyptStr) throws Exception {
		byte[] needByte = needEncyptStr.getBytes("UTF-8");
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] result = new byte[cipher.getOutputSize(needByte.length)];
		int ctLength = cipher.update(needByte, 0, needByte.length, result, 0);
		ctLength += cipher.doFinal(result, ctLength);
		return result;
    }
    /**
    * 解密
    * @param key
    * @param needDecypt
    * @return
    * @throws Exception
    */
    public static byte[] decrypt(byte[] key, byte[] needDecypt)
		throws Exception {
			// Derives the key just as encryptString does, so the two methods pair up for the same
			// key string's bytes.
			byte[] temp = new byte[16];
			System.arraycopy(key, 0, temp, 0, Math.min(key.length, 16));
			SecretKeySpec kepSpec = new SecretKeySpec(temp, "AES");
			// NoPadding means the input length must be a multiple of 16, and any PKCS7 padding
			// bytes added at encryption remain at the end of the returned array.
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, kepSpec);
			byte[] result = new byte[cipher.getOutputSize(needDecypt.length)];
			int ctLength = cipher.update(needDecypt, 0,
			needDecypt.length, result, 0);
			ctLength += cipher.doFinal(result, ctLength);
			return result;
    }
	/**
	 * 二进制转字符串
	 * @param b
	 * @return
	 */
	public static String toHexString(byte[] b) {
		return toHexString(b, 0, b.length);
	}
	/**
	 * 二进制转字符串
	 * @param b
	 * @param start
	 * @param end
	 * @return
	 */
	public static String toHexString(byte[] b, int start, int end) {
		// Writes two lowercase hex digits for each byte in [start, end); a negative byte such as
		// -1 prints as "ff".
		StringBuffer buf = new StringBuffer();

		for (int i = start; i < end; i++) {
			buf.append(String.format("%02x", b[i]));
		}

		return buf.toString();
	}

	/**
	 * Md5加密
	 * @param str
	 * @return
	 */
	public static String str2MD5Str(String str){
		// Gives null when the input is null or the digest fails; otherwise gives the 16-byte MD5
		// digest as formatted by Hex.byte2HexStr.
		String ret = null;
		if(str != null){
			byte[] data = strToMD5Bytes(str);
			if(data != null)
				ret = Hex.byte2HexStr(data);
		}
		return ret;
	}

	/**
	 * Md5加密(返回加密后的二进制)
	 * @param scr
	 * @return
	 */
	public static byte[] strToMD5Bytes(String scr){
		byte[] ret = null;
		if(scr == null)
			return null;
		MessageDigest md;
		try {
			// Any exception is printed and null is returned instead of being thrown.
			md = MessageDigest.getInstance("MD5");
			md.update(scr.getBytes("utf-8"));
			ret = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * AES加密后base64编码
	 * @param key
	 * @param src
	 * @return
	 */
	public static String base64Encode(String key,String src){
		String ret = null;
		try {
			// Base64.DEFAULT breaks the output into lines, so the newlines are removed to give a
			// single-line string; ret stays null if encryption throws.
			ret = Base64.encodeToString(encryptString(key,src), Base64.DEFAULT);
			if(ret.contains("\n"))
				ret = ret.replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
    /**
     * URL 编码
     * @param str: 需要编码的字符串
     * @param enc: 以什么编码进行编码（ 'utf-8' ）
     * @return 编码后的字符串
     */
    public static String urlEncode(String str, String enc){
        String result = null;
        try{
            // URLEncoder writes a space as '+', and a literal '+' in the input is already written
            // as "%2B", so the replace only changes spaces: "a b+c" becomes "a%20b%2Bc". Any
            // failure, such as an unknown charset name, gives null.
            String tmp = URLEncoder.encode(str, enc);
            //要把+转成%20
            result = tmp.replace("+", "%20");
        }
        catch (Exception e){
        }
        return result;
    }
    /**
     * URL 编码 字符为UTF-8
     * @param str: 需要编码的字符串
     * @return 编码后的字符串
     */
    public static String urlEncodeUTF8(String str){
        String result = null;
        try{
            // urlEncode catches its own exceptions, so a failure shows up here as a null result.
            result = urlEncode(str, "utf-8");
        }
        catch (Exception e){
        	e.printStackTrace();
        }
        return result;
    }
}
