/*
 * Stand-in for the ShareSDK sign-in services (com.sollanor.sharesdk, not served): the account
 * every platform authorizes at once. Tests set these public statics.
 */
package com.sollanor.sharesdk.framework;

public class StandInAccount {

    public static String userId = "20160001";
    public static String token = "stand-in-access-token";
    public static String refreshToken = "stand-in-refresh-token";
    /** seconds */
    public static long expiresIn = 7L * 24 * 3600;
    public static String nickname = "饕客小白";
    /** "m", "f" or "" */
    public static String gender = "m";
    public static String headUrl = "";
    public static String province = "北京";
    public static String city = "北京";
    public static String country = "中国";
    public static String unionId = "";
}
