/*
 * Opens navigation to a coordinate in an installed map app, or in a web map page when none is
 * found. getInstalledMap checks three package names in a fixed order, and goToNavigation calls the
 * matching open method. Any exception from that method falls back to openMapByWeb. openMapByWeb in
 * turn falls back to WebActivity if no app handles the web link.
 */
package com.callarix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.callarix.app.WebActivity;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

/**
 * 调用第三方地图的工具类
 */
public class MapAppUtil {

    /**
     * Values returned by getInstalledMap; MAP_NONE means none of the three packages is installed.
     */
    public static final int MAP_NONE = 0;
    public static final int MAP_BAIDU = 1;
    public static final int MAP_GAODE = 2;
    public static final int MAP_GOOGLE = 3;

    public static final String MAP_PACKAGE_BAIDU = "com.baidu.BaiduMap";
    public static final String MAP_PACKAGE_GAODE = "com.autonavi.minimap";
    public static final String MAP_PACKAGE_GOOGLE = "com.google.android.apps.maps";



    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and compares names ignoring case; the list is fetched
        // again on each call.
        List<PackageInfo> pinfo = packageManager
                .getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }

        return false;
    }

    /**
     * 检测用户已安装哪种地图
     */
    public static int getInstalledMap(Context context) {
        // The order sets priority: with MAP_PACKAGE_BAIDU and MAP_PACKAGE_GOOGLE both installed,
        // MAP_BAIDU is returned.
        if(isAvilible(context, MAP_PACKAGE_BAIDU)) {
            return MAP_BAIDU;
        }
        else if(isAvilible(context, MAP_PACKAGE_GAODE)) {
            return MAP_GAODE;
        }
        else if(isAvilible(context, MAP_PACKAGE_GOOGLE)) {
            return MAP_GOOGLE;
        }
        return MAP_NONE;
    }

    public static void goToNavigation(Context context, double lat, double lng, String title, String content) {
        int installType = getInstalledMap(context);
        // Errors from the chosen app, such as ActivityNotFoundException from startActivity, fall
        // back to the web page.
        switch (installType) {
            case MAP_NONE:
                try {
                    openMapByWeb(context, lat, lng, title, content);
                } catch (Exception e) {
                    // The web page is tried a second time on failure; an exception from this retry
                    // reaches the caller.
                    openMapByWeb(context, lat, lng, title, content);
                }
                break;
            case MAP_BAIDU:
                try {
                    openMapbyBaidu(context, lat, lng, title, content);
                } catch (Exception e){
                    openMapByWeb(context, lat, lng, title, content);
                }
                break;
            case MAP_GAODE:
                try {
                    openMapByGaode(context, lat, lng, title, content);
                } catch (Exception e){
                    openMapByWeb(context, lat, lng, title, content);
                }
                break;
            case MAP_GOOGLE:
                try {
                    openMapByGoogle(context, lat, lng);
                } catch (Exception e){
                    openMapByWeb(context, lat, lng, title, content);
                }
                break;
        }
    }


    /**
     * 检测用户安装地图的数量
     */
    public static int getInstalledMapCount(Context context) {
        // Counts each of the three packages independently, so the result is 0 to 3; it costs three
        // full package scans.
        int count = 0;
        if(isAvilible(context, MAP_PACKAGE_BAIDU)) {
            ++count;
        }
        if(isAvilible(context, MAP_PACKAGE_GAODE)) {
            ++count;
        }
        if(isAvilible(context, MAP_PACKAGE_GOOGLE)) {
            ++count;
        }
        return count;
    }

    public static void openMapbyBaidu(Context context, double lat, double lng, String title, String content) {
        try {
            // String.format uses Locale.US, and %f prints six decimals, so 39.9 becomes
            // 39.900000. Title and content are URL encoded.
            String baiduurl_string = "intent://map/marker?location=%f,%f&title=%s&content=%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            Intent mIntent = Intent.parseUri(String.format(Locale.US, baiduurl_string, lat, lng, Uri.encode(title), Uri.encode(content)), 0);
            // URISyntaxException is only printed, but ActivityNotFoundException from startActivity
            // propagates, which lets goToNavigation fall back to the web page.
            context.startActivity(mIntent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void openMapByGaode(Context context, double lat, double lng, String title, String content) {
        try {
            String gaodeurl_string = "androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%f&lon=%f&dev=0";
            // title fills sourceApplication and content fills poiname; lat and lon print with six
            // decimals under Locale.US.
            Intent intent = Intent.parseUri(String.format(Locale.US, gaodeurl_string, Uri.encode(title), Uri.encode(content), lat, lng), 0);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void openMapByGoogle(Context context, double lat, double lng) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + lat + "," + lng));
        context.startActivity(intent);
    }

    public static void openMapByWeb(Context context, double lat, double lng, String title, String content) {
        // Title and content are URL encoded before they are added to the query.
        String url = "http://api.map.baidu.com/marker?location="+lat+","+lng+"&output=html&title="+Uri.encode(title)+"&content="+Uri.encode(content);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } catch (Exception e) {
            // Other exceptions from parsing or starting the view intent are printed and not
            // rethrown.
            e.printStackTrace();
        }


    }


}
