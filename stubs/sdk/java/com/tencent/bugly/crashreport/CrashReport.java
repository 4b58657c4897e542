/*
 * Stand-in for Bugly crash reporting (com.tencent.bugly.crashreport): a no-op, because the served
 * SDK reports to outside hosts, which no run may reach.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        public void setAppVersion(String appVersion) {
        }
    }
}
