/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): a page run inside a
 * host Activity, which the host hands over with setActivity before onCreate.
 */
package com.sollanor.sharesdk.framework;

import android.app.Activity;

public class FakeActivity {

    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }
}
