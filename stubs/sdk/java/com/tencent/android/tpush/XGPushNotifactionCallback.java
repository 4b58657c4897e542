/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush, not served): lets the app show a
 * pushed notification itself.
 */
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
