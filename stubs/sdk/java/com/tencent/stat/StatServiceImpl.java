/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat, not served): custom events, no-ops
 * (no statistics leave the app).
 */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatServiceImpl {

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties,
                                          StatSpecifyReportedInfo info) {
    }

    public static void flushDataToDB(Context context) {
    }
}
