// Stand-in for ActiveAndroid's ReflectionUtils (not served on Maven Central): written from the app's calls.
package com.activeandroid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads the application's manifest meta-data. */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** The value of the application's meta-data entry name, or null when it has none. */
    @SuppressWarnings("unchecked")
    public static <T> T getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return (T) info.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w("ActiveAndroid", "no package info for " + context.getPackageName(), e);
        }
        return null;
    }
}
