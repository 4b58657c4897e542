/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush, not served): a notification that was shown (no details are read).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

    XGPushShowedResult() {
    }
}
