/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat, not served): settings, accepted and
 * ignored, since no statistics leave the app.
 */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    public static void setAppKey(Context context, String appKey) {
    }

    public static void setInstallChannel(Context context, String channel) {
    }

    public static void setEnableSmartReporting(boolean enable) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void setSendPeriodMinutes(int minutes) {
    }

    public static void setReportEventsByOrder(boolean byOrder) {
    }

    public static void setNumEventsCachedInMemory(int num) {
    }

    public static void setFlushDBSpaceMS(long ms) {
    }

    public static void setNumOfMethodsCalledLimit(int num, long ms) {
    }

    public static void setDebugEnable(boolean debug) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }
}
