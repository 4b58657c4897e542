/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): resource lookups by
 * name, dp conversion and a cache folder.
 */
package com.sollanor.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class Util {

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Drawable id by name, 0 when there is none. */
    public static int getBitmapRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** String id by name, 0 when there is none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** A folder under the app's cache dir, made if missing. */
    public static String getCachePath(Context context, String folder) {
        File dir = new File(context.getCacheDir(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
