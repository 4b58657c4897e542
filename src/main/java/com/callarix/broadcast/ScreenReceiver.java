/*
 * Drives PushletService from screen and unlock broadcasts plus a custom reset action. Screen off
 * and reset schedule a wakeup alarm that starts the service with the heart_rtc extra: almost at
 * once for screen off, after REPEAT_TIME for reset. Screen on and unlock cancel that alarm and
 * start the service directly. Every branch stops the service instead when no network is connected.
 * The alarm manager and the last pending intent live in instance fields, so only an alarm set by
 * this same instance can be cancelled later.
 */
package com.callarix.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.callarix.net.longconn.PLog;
import com.callarix.service.PushletService;
import com.callarix.util.PublicUtil;

/**
 * 亮灭屏广播
 *
 */
public class ScreenReceiver extends BroadcastReceiver {

    public static final String TAG = "ScreenReceiver";
    /**
     * Extra key that marks service starts coming from the alarm.
     */
    public static final String HEART_RTC = "heart_rtc";
    
    private AlarmManager am;
    /**
     * Last alarm intent scheduled by this instance; null once cancelled or never set.
     */
    private PendingIntent mLastPending;
    
    // 重置RTC的延时（毫秒）
    public static final int REPEAT_TIME = 200000;
   

    /**
     * 屏幕是否亮屏
     */
    public static boolean isScreenOn(Context context) {
        // Returns false when no PowerManager is available.
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return (powerManager != null && powerManager.isScreenOn());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1. 灭屏
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // The manager is fetched lazily and reused on later broadcasts to this instance.
            if (am == null)
                am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            
            // 网络已连接才启动
            if (PublicUtil.isNetworkConnected(context)) {
                PLog.w(TAG, "start PushletService form SCREEN_OFF");
                Intent i = new Intent(context, PushletService.class);
                i.putExtra(HEART_RTC, true);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching pending
                // intent before the new alarm is set.
                mLastPending = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                // Elapsed-realtime wakeup alarm one millisecond ahead, so the start runs almost
                // immediately and can wake the device.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1, mLastPending);
            } else {
                PLog.w(TAG, "stop PushletService form SCREEN_OFF");
                context.stopService(new Intent(context, PushletService.class));
            }
        }

        // 2. 亮屏
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (am == null)
                am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            
            if (mLastPending != null) {
                // Drops any alarm still waiting from screen off or reset, leaving only the direct
                // start below.
                am.cancel(mLastPending);
                mLastPending = null;
            }
            
            if (PublicUtil.isNetworkConnected(context)) {
                PLog.w(TAG, "start PushletService form SCREEN_ON");
                Intent i = new Intent(context, PushletService.class);
                // Unlike heart_rtc, this extra marks the start as coming from screen on.
                i.putExtra("from_login_or_screen_on", true);
                context.startService(i);
            } else {
                PLog.w(TAG, "stop PushletService form SCREEN_ON");
                context.stopService(new Intent(context, PushletService.class));
            }
        }

        // 3. 解锁
        else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // Unlock is handled only while the screen is on; otherwise the broadcast does nothing.
            if (isScreenOn(context)) {// 确保屏幕已亮
                if (am == null)
                    am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                
                if (mLastPending != null) {
                    am.cancel(mLastPending);
                    mLastPending = null;
                }
                if (PublicUtil.isNetworkConnected(context)) {
                    PLog.w(TAG, "start PushletService form USER_PRESENT" );
                    Intent i = new Intent(context, PushletService.class);
                    context.startService(i);
                } else {
                    PLog.w(TAG, "stop PushletService form USER_PRESENT");
                    context.stopService(new Intent(context, PushletService.class));
                }
            }
        }
        
     // 4. 重置RTC
        else if (intent.getAction().equals("sollanor.intent.action.RESET_RTC")) {
            if (am == null)
                am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            
            if (PublicUtil.isNetworkConnected(context)) {
                PLog.w(TAG, "start PushletService form ACTION_RESET_RTC");
                Intent i = new Intent(context, PushletService.class);
                i.putExtra(HEART_RTC, true);
                mLastPending = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                // The same alarm as screen off, but REPEAT_TIME later: 200000 ms, which is 200
                // seconds.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + REPEAT_TIME, mLastPending);
            } else {
                PLog.w(TAG, "stop PushletService form ACTION_RESET_RTC");
                context.stopService(new Intent(context, PushletService.class));
            }
        }
        
    }

    /**
     * Lets the owner cancel the pending alarm, for example when the service stops. It does nothing
     * unless this instance holds both an alarm and a manager.
     */
    public void cancelPendingAlarm() {
        if (mLastPending != null && am != null) {
            PLog.w(TAG, "cancel pending alarm for stop service");
            am.cancel(mLastPending);
            mLastPending = null;
        }
    }
}
