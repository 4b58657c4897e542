/*
 * Stand-in for the MagicWindow marketing SDK (com.zxinsight, not served): page and user
 * tracking, no-ops (nothing leaves the app).
 */
package com.zxinsight;

import android.content.Context;

public class TrackAgent {

    private static final TrackAgent sCurrent = new TrackAgent();

    public static TrackAgent currentEvent() {
        return sCurrent;
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void setUserProfile(String userId) {
    }

    public void cancelUserProfile() {
    }

    public void setCityCode(String cityCode) {
    }
}
