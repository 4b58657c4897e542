/*
 * Stand-in for the Alipay SDK's PayTask (not served). Billing stand-in: no payment is ever made;
 * every pay request is answered as cancelled by the user (resultStatus 6001), as Alipay reports it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like Alipay's call; answers resultStatus={6001};memo={...};result={}. */
    public String pay(String orderInfo) {
        Log.i("PayTask", "pay request " + orderInfo + " answered: cancelled, unpaid");
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
