/*
 * Holds the app-wide state: the static App instance, the shared request queue, and an EventBus
 * subscriber for relogin, profile refresh and DianPing request events. In the main process,
 * onCreate loads the server keys and registers the instance with EventBus once; other processes
 * skip both steps. Request classes elsewhere reach the network through getRequestQueue, which runs
 * AppInitUtil.appInit whenever the static queue is null. logout and the preload helpers add their
 * requests to that same queue.
 */
package com.callarix.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.activeandroid.query.Select;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.app.main.HomeActivity;
import com.callarix.event.ReLoginEvent;
import com.callarix.event.RefreshProfileEvent;
import com.callarix.http.HttpResponse;
import com.callarix.http.dianping.DianPingHttpRequest;
import com.callarix.model.ArticleType;
import com.callarix.model.TagsForArticle;
import com.callarix.model.TagsForRegister;
import com.callarix.model.shop.Cart;
import com.callarix.net.ServerConfig;
import com.callarix.net.request.GetClassTags01Request;
import com.callarix.net.request.GetClassTagsRequest;
import com.callarix.net.request.article.GetArticleListRequest;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.request.user.LogOutRequest;
import com.callarix.net.shortconn.RequestQueue;
import com.callarix.pb.SollanorProto;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformDb;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;
import com.zxinsight.TrackAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Application 入口
 */
public class SollaNorApplication extends Application{

    /**
     * Set first thing in onCreate and used as the context by the static helpers.
     */
    public static SollaNorApplication App; 
    
    public static final boolean DEVELOPER_MODE = false;

    public static final boolean LOG_ENABLE = false;

    static RequestQueue mRequestQueue;

    public static final String TAG = SollaNorApplication.class.getSimpleName();

    public static final String BUGLY_ID = "900001539";

    @Override
    public void onCreate() {
        super.onCreate();
        App = this;
        
        if (isMainProcess()) {
            // The Runnable runs at once on the calling thread. The isRegistered check prevents
            // registering the same subscriber twice.
            new Runnable() {
                @Override
                public void run() {
                    ServerConfig.initKey(App);
                    if (!EventBus.getDefault().isRegistered(App)) {
                        EventBus.getDefault().register(App);
                    }
                }
            }.run();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files are available before onCreate
        // runs.
        MultiDex.install(this);
    }

    /**
     * EventBus calls onEventAsync methods on a background thread, so posting a DianPingHttpRequest
     * runs its execute off the main thread.
     */
    public void onEventAsync(DianPingHttpRequest<? extends HttpResponse> dianPingRequest) {
        dianPingRequest.execute(this);
    }

    void preloadListData() {
        // One try block covers every step, so an exception in an earlier check stops the later
        // ones and is only printed.
        try {
            excutePreloadIfNeed("hot_article", 3);
            excutePreloadIfNeed("newest_article", 2);

            // Each tag list is requested only when its local table is empty.
            if (new Select().from(TagsForRegister.class).count() <= 0) {
                GetClassTagsRequest request = new GetClassTagsRequest(this, null);
                mRequestQueue.add(request);
            }

            if (new Select().from(TagsForArticle.class).count() <= 0) {
                GetClassTags01Request request1 = new GetClassTags01Request(this, null);
                mRequestQueue.add(request1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the first page (anchor 0) for the given search type when no cached ArticleType row
     * exists for this type and the current user id. "hot_article" is paired with search type 3 and
     * "newest_article" with 2.
     */
    private void excutePreloadIfNeed(String articleType, int searchType) {

        String recomRestClause = "type ='" + articleType + "' AND user_id = "
                + Profile.getUserId(this) +" limit 1 offset 0";
        int count = new Select().from(ArticleType.class).where(recomRestClause).count();

        if (count <= 0) {
            GetArticleListRequest getArticleListRequest = new GetArticleListRequest(this, null);
            getArticleListRequest.setAnchor(0).setSearchFilter(buildFilter(searchType));
            mRequestQueue.add(getArticleListRequest);
        }
    }

    /**
     * Combines the stored longitude, latitude and selectable city id with the search type into one
     * filter.
     */
    private SollanorProto.SearchFilter buildFilter(int type) {
        SollanorProto.SearchFilter.Builder filterBuilder = SollanorProto.SearchFilter.newBuilder();
        SollanorProto.GeoPosition.Builder geoBuilder = SollanorProto.GeoPosition.newBuilder();

        geoBuilder.setLon(GPSUtil.getLng(this));
        geoBuilder.setLat(GPSUtil.getLat(this));
        geoBuilder.setCityId(GPSUtil.getSelectableCityId(this));

        filterBuilder.setPos(geoBuilder);
        filterBuilder.setType(type);

        return filterBuilder.build();
    }

    /**
     * Waits 1500 ms and then broadcasts the token-expired action and hands it to HomeActivity, which
     * sends the user to log in again.
     */
    public void onEventMainThread(ReLoginEvent event) {
        startSplashThread(1500);
    }

    /**
     * Queues a user info request for the current user id.
     */
    public void onEventMainThread(RefreshProfileEvent event) {
        postProfile();
    }

    private void postProfile() {
        GetUserInfoRequest getUserInfoReq = new GetUserInfoRequest(this)
                .setUserId(Profile.getUserId(this));
        mRequestQueue.add(getUserInfoReq);
    }

    private void startSplashThread(final long ms) {

        // The Handler binds to the calling thread's looper; when called from onEventMainThread,
        // that is the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 通知 重新登录
                sendBroadcast(new Intent("action.intent.ACTION_TOKEN_EXPIRED"));
                startActivity(new Intent(SollaNorApplication.this, HomeActivity.class).putExtra("action",
                        "action.intent.ACTION_TOKEN_EXPIRED").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, ms);
    }

 
    /**
     * True only when an entry in the running process list has this pid and the package name as its
     * process name, so other named processes of the app get false.
     */
    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The synchronized block only serialises the appInit call; the queue returned is whatever
     * mRequestQueue holds after it.
     */
    static public RequestQueue getRequestQueue(){
        if (mRequestQueue == null) {
            synchronized (SollaNorApplication.class) {
                AppInitUtil.appInit(App);
            }
        }

        return mRequestQueue;
    }

    public volatile boolean posting = false;

    /**
     * Runs synchronously on the caller's thread and does nothing before App is set. It clears the
     * cart, queues a logout request and clears the profile. Then, only if the Weibo platform is
     * available, it removes the stored account and cancels the tracked user profile.
     */
    static public void logout(){

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if(App == null )
                    return;
                Cart.getInstance().clear();
                LogOutRequest req = new LogOutRequest(App, null);
                mRequestQueue.add(req);
                Profile.logout(App);

                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                if(weibo != null){
                    PlatformDb db = weibo.getDb();
                    if(db != null){
                        db.removeAccount();
                    }

                    TrackAgent.currentEvent().cancelUserProfile();
                }
            }
        };
        runnable.run();
    }
}
