package com.callarix.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.callarix.broadcast.ScreenReceiver;
import com.callarix.net.longconn.PLog;
import com.callarix.net.longconn.Pushlet;

/**
 * The long-connection service. NetworkStatusReceiver and ScreenReceiver start it (or stop it when
 * the network is gone); each start asks Pushlet for a heartbeat, which connects first if needed.
 * While it runs it listens for the screen broadcasts, which only a registered receiver gets.
 */
public class PushletService extends Service {

    public static final String TAG = "PushletService";

    private static final String ACTION_RESET_RTC = "sollanor.intent.action.RESET_RTC";

    private ScreenReceiver mScreenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mScreenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ACTION_RESET_RTC);
        registerReceiver(mScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean fromLoginOrScreenOn = intent != null
                && intent.getBooleanExtra("from_login_or_screen_on", false);
        boolean heartRtc = intent != null
                && intent.getBooleanExtra(ScreenReceiver.HEART_RTC, false);
        PLog.w(TAG, "onStartCommand fromLoginOrScreenOn=" + fromLoginOrScreenOn + " heartRtc=" + heartRtc);

        Pushlet.getInstance(this).doHeartBeat(fromLoginOrScreenOn);

        // Started by the screen-off alarm: arm the next one, REPEAT_TIME later.
        if (heartRtc) {
            sendBroadcast(new Intent(ACTION_RESET_RTC));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenReceiver);
        mScreenReceiver.cancelPendingAlarm();
        Pushlet.getInstance(this).disconnect();
        super.onDestroy();
    }
}
