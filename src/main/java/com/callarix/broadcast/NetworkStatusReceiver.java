/*
 * Keeps the push service in step with connectivity. On each connectivity-change broadcast with a
 * network connected, it starts PushletService and posts NetworkStateEvent(true). Without a
 * connection, it stops the service, posts NetworkStateEvent(false) and cancels all BizService
 * tasks. Broadcasts with other actions are ignored.
 */
package com.callarix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.callarix.event.NetworkStateEvent;
import com.callarix.net.longconn.PLog;
import com.callarix.picupload.BizService;
import com.callarix.service.PushletService;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

/**
 * 网络状态监听广播
 *
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    public  static final String TAG = "NetworkStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1. network state changed
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (PublicUtil.isNetworkConnected(context)) {
                // start pushlet service if connected
                PLog.w(TAG, "start PushletService form CONNECTIVITY_CHANGE");
                context.startService(new Intent(context, PushletService.class));
                EventBus.getDefault().post(new NetworkStateEvent(true));
            } else {
                PLog.w(TAG, "stop PushletService form CONNECTIVITY_CHANGE");
                context.stopService(new Intent(context, PushletService.class));
                EventBus.getDefault().post(new NetworkStateEvent(false));
                // Tasks are cancelled only on disconnect; reconnecting does not restart them here.
                BizService.cancelAllTask();
            }
        } 
    }
}
