/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): runs a
 * Handler.Callback with a message on the main thread.
 */
package com.sollanor.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }

    public static boolean sendEmptyMessageDelayed(int what, long delayMillis, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessageDelayed(what, delayMillis);
    }
}
