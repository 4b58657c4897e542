/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat, not served): page and session
 * tracking, no-ops (no statistics leave the app).
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static void setContext(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void trackBeginPage(Context context, String page) {
    }

    public static void trackEndPage(Context context, String page) {
    }
}
