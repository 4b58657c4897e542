/*
 * Sets up the app-wide services once per process: map SDK, crash reporting, push callbacks,
 * constants, version data from the database, the shared request queue, sharing, the Fresco image
 * pipeline, MTA statistics and the MagicWindow SDK, then preloads list data. appInit is guarded by
 * the shared request queue, which is created partway through, so later calls do nothing. The other
 * public methods configure Fresco on their own or queue an upload-info request for a logged-in
 * user.
 */
package com.callarix.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.ReflectionUtils;
import com.callarix.BuildConfig;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.model.Version;
import com.callarix.net.request.GetTencentUploadFileInfoRequest;
import com.callarix.net.shortconn.RequestQueue;
import com.callarix.net.shortconn.SollaNorLog;
import com.callarix.xgpush.receiver.MyXGPushNotifactionCallback;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.logging.FLog;
import com.facebook.common.logging.FLogDefaultLoggingDelegate;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.tencent.stat.common.StatLogger;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AppInitUtil {

    private static StatLogger logger = new StatLogger("MTA_SollaNor");

    public static void appInit(SollaNorApplication app) {
        // BaseActivity calls this from every onCreate, so this null check on the queue is what
        // limits setup to one run; if a step before the queue is created throws, the next call
        // repeats those earlier steps.
        if (SollaNorApplication.mRequestQueue == null) {
            SDKInitializer.initialize(app);
            //初始化Bugly
            configBugly(app);
            // 设置信鸽回调
            XGPushManager.setNotifactionCallback(new MyXGPushNotifactionCallback(app));

            // Constants must be initialized before initializeImageLoader, which reads
            // Constants.cache_pic_dir.
            Constants.init(app);
            Version.init(ActiveAndroid.getDatabase());


            SollaNorApplication.mRequestQueue = RequestQueue.newRequestQueue();
            ShareSDK.initSDK(app);
            // 确保登陆失败的界面，再次点击第三方登录时候出现登陆界面
            // 而不是直接跳过授权
            ShareSDK.setRemoveCookieOnAuthorize(true);

            //初始化 Fresco
            initializeImageLoader(app);

            // initMTAConfig and initMw read SollaNorApplication.App rather than the app argument,
            // so that static field must already be set.
            initMTAConfig();

            initMw();

            app.preloadListData();
        }
    }

    private static void configBugly(SollaNorApplication app) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(app);
        // Joins name and code with two underscores; for example, 2.9.3 and 41 give 2.9.3__41.
        String appVersion = getVersionName(app)+"__"+getVersionCode(app);
        strategy.setAppVersion(appVersion);//App的版本
        CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private static void initMw() {
        MWConfiguration config = new MWConfiguration(SollaNorApplication.App);
        // Debug mode follows BuildConfig.DEBUG, which is false in this release build.
        config.setDebugModel(BuildConfig.DEBUG)
                .setPageTrackWithFragment(true)
                .setSharePlatform(0);

        MagicWindowSDK.initSDK(config);
    }

    private static void initMTAConfig() {

        // The key and the channel come from the manifest meta-data entries TA_APPKEY and
        // InstallChannel.
        String ta_appkey = (String) ReflectionUtils.getMetaData(SollaNorApplication.App, "TA_APPKEY");
        StatConfig.setAppKey(SollaNorApplication.App, ta_appkey);
        String install_channel = (String) ReflectionUtils.getMetaData(SollaNorApplication.App, "InstallChannel");
        // An empty or missing channel is not passed on, leaving the SDK's own channel setting in
        // place.
        if(!TextUtils.isEmpty(install_channel)) {
            StatConfig.setInstallChannel(SollaNorApplication.App, install_channel);
        }
        SollaNorLog.e("appKey = %s, channel = %s", ta_appkey, install_channel);
        StatConfig.setEnableSmartReporting(false);

        // Events are sent on a timer rather than at once: every 2 minutes, with up to 100 events
        // held in memory and a database flush interval of 60000 ms, that is 60 seconds.
        StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);

        StatConfig.setSendPeriodMinutes(2);

        StatConfig.setReportEventsByOrder(false);

        StatConfig.setNumEventsCachedInMemory(100);

        StatConfig.setFlushDBSpaceMS(60000);

        //关闭 application 的 onCreate、onReceive 等方法的性能检测
        StatConfig.setNumOfMethodsCalledLimit(0, 1000);

        StatService.setContext(SollaNorApplication.App);

        StatConfig.setDebugEnable(BuildConfig.DEBUG);
        //设置使用Bugly代替 MTA 进行崩溃统计
        StatConfig.setAutoExceptionCaught(false);

    }

    /**
     * Both disk caches share the cache_pic_dir base path and are kept apart by their directory
     * names, fresco and small; each allows 50 MB, dropping to 20 MB on low disk space and 10 MB on
     * very low disk space.
     */
    public static void initializeImageLoader(Context context) {
        File dir = new File(Constants.cache_pic_dir);
        Set<RequestListener> listeners = new HashSet<>();
        // Debug-level logging plus a RequestLoggingListener log image requests under the tag
        // fresco.
        FLog.setMinimumLoggingLevel(FLog.DEBUG);
        FLogDefaultLoggingDelegate.getInstance().setApplicationTag("fresco");
        listeners.add(new RequestLoggingListener());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context).setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setRequestListeners(listeners).setMainDiskCacheConfig(DiskCacheConfig.newBuilder()
                        .setBaseDirectoryPath(dir).setMaxCacheSize(50 * ByteConstants.MB).setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB).setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB).setBaseDirectoryName("fresco").build())
                .setSmallImageDiskCacheConfig(DiskCacheConfig.newBuilder().setBaseDirectoryPath(dir)
                        .setMaxCacheSize(50 * ByteConstants.MB).setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB).setBaseDirectoryName("small").build())
                .build();
        // Fresco must be initialized before any Drawee view is used.
        Fresco.initialize(context, config);

    }

    /**
     * Queues an upload-info request only for a logged-in user; appInit must have created the
     * shared request queue first, or add is called on null.
     */
    public static void initializeTencentPicCloundSign() {

        if (Profile.isLogin(SollaNorApplication.App)) {
            GetTencentUploadFileInfoRequest request = new GetTencentUploadFileInfoRequest();
            SollaNorApplication.mRequestQueue.add(request);
        }

    }

    /**
     * Returns 0 if the package info cannot be read.
     */
    private static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to 1.0 if the package info cannot be read.
     */
    private static String getVersionName(Context mContext) {
        String versionName = "1.0";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
