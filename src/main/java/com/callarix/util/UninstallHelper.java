/*
 * Gathers an app-specific external directory, a lock file inside it, the platform SDK level and a
 * URL built from device details, and hands all four to a native routine. The static block loads
 * that native library before startRegistListener can call it. startRegistListener is the only
 * public entry point.
 */
package com.callarix.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class UninstallHelper {

    private static native void uninstall(String obbPath, String lockFilePath, int sdkVersion, String url);

    public static void startRegistListener(Context context) {
        File obbDir = context.getObbDir();
        // getObbDir can return null or a directory that is not created yet, so the same-style path
        // is built under external storage and created here.
        if (obbDir == null || obbDir.exists() == false) {
            File cacheDir = new File(Environment.getExternalStorageDirectory(),
                    "Android/obb/");
            obbDir = new File(cacheDir, context.getPackageName());
            obbDir.mkdirs();
        }
        String obbPath = obbDir.getAbsolutePath();
        int model = Build.VERSION.SDK_INT;
        DeviceUtil device = DeviceUtil.newInstance(context);
        String deviceId = device.getId();
        String devModel = device.getModel();
        String devVersion = device.getVersion();
        String netType = device.getActiveNetworkType();
        String version = device.getVersionName();

        File lockFile = new File(obbPath, "lockfile");
        // The lock file is created only when absent. A creation failure is just logged, so the
        // native call still receives the path even if no file exists there.
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Device id, model, OS version, network type and app version name all go into the URL.
        String url = PublicUtil.getUninstalledUrl(deviceId, devModel, devVersion, netType, version);
        String lockFilePath = lockFile.getAbsolutePath();
        uninstall(obbPath, lockFilePath, model, url);
    }

    static {
        System.loadLibrary("UnstallTool");
    }
}
