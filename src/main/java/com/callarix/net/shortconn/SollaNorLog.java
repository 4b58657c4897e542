package com.callarix.net.shortconn;

import android.util.Log;

import com.callarix.net.ServerConfig;

import java.util.Locale;

/**
 * Log of the short connection. Verbose lines only when ServerConfig.LOG_ENABLE.
 */
public class SollaNorLog {

    public static final String TAG = "SollaNor";

    public static void v(String format, Object... args) {
        if (ServerConfig.LOG_ENABLE) {
            Log.v(TAG, buildMessage(format, args));
        }
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, buildMessage(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    private static String buildMessage(String format, Object... args) {
        String msg = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        return "[" + Thread.currentThread().getName() + "] " + msg;
    }
}
