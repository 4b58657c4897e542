/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): nothing to load here; every
 * answer comes from com.baidu.location.LocationSettings.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
