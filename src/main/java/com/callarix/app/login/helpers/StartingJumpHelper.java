/*
 * Drives the start screen. doStarting, or doStartingForM, which also registers the uninstall
 * listener, initialises the app, asks for a location fix, records a report stat and uploads device
 * info when no GUID is stored yet. doJump then reads the launching intent. A callarix-scheme link
 * opens a user page or the home screen at once. A normal launch waits until at least SLEEP_TIME ms
 * have passed since time1 and then opens the splash or home screen.
 */
package com.callarix.app.login.helpers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.callarix.app.AppInitUtil;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.SplashActivity;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.map.MyBaiduMap;
import com.callarix.net.request.UpdateDevInfoRequest;
import com.callarix.net.request.user.LoginTokenRequest;
import com.callarix.report.ReportStatTool;
import com.callarix.util.UninstallHelper;
import com.callarix.xgpush.XGPushUtil;

public final class StartingJumpHelper {
	private StartingActivity startingAct;
	/**
	 * Start of the minimum display period; it is set at construction and reset by doStarting, so
	 * needSleepTime measures from the most recent of these.
	 */
	private long time1;

	private SollaNorApplication app;
	
	public StartingJumpHelper(StartingActivity activity){
		this.startingAct = activity;
		this.time1 = System.currentTimeMillis();
		this.app = (SollaNorApplication)activity.getApplication();
	}
	
	public void doStartingForM(){
		UninstallHelper.startRegistListener(app.getApplicationContext());
		this.doStarting();
	}
	
	public void doStarting(){
		AppInitUtil.appInit(app);
		// Set after appInit, so the display delay counts from the end of app init rather than from
		// construction.
		time1 = System.currentTimeMillis();
		MyBaiduMap.getInstance(app).location();

		GPSUtil.setLastLocationTime(app, time1);

		ReportStatTool.getInstance(app).addReportStat(22);

		//微启动第一次 获取并上传手机信息
		if(Profile.getGUID(app) == -1){
			UpdateDevInfoRequest updateDevInfoRequest = new UpdateDevInfoRequest();
			SollaNorApplication.getRequestQueue().add(updateDevInfoRequest);
		}
	}
	
	public void doJump(){
		Intent intent = this.startingAct.getIntent();
		String scheme = intent.getScheme();
		Uri data = intent.getData();
		// Only a non-null Uri with scheme "callarix" counts as a deep link. Every other intent
		// takes the logo path.
		if ((scheme != null) && (data != null) && (scheme.equals("callarix"))) {
			this.startAppByBrowser(data);
		} else {
			this.startAppByLogo();
		}

	}
	
	private void startAppByLogo(){
		XGPushUtil.registerPushForUser();
		
		// With no saved token, logout clears the session; a first start goes to the splash screen,
		// while later starts record stat 3 and go home.
		if (TextUtils.isEmpty(Profile.getToken())) {
			Profile.logout(app);
			if (Profile.isFirstStart(app)) {
				startSplashThread(needSleepTime(INNER.SLEEP_TIME));
			} else {
				ReportStatTool.getInstance(app).addReportStat(3);
				startHomeThread(needSleepTime(INNER.SLEEP_TIME));
			}
		} else {
			// With a token, the login request is queued without waiting for its reply, and home
			// opens after the remaining delay.
			LoginTokenRequest loginTokenRequest = new LoginTokenRequest();
			SollaNorApplication.getRequestQueue().add(loginTokenRequest);
			startHomeThread(needSleepTime(INNER.SLEEP_TIME));
		}
	}
	private void startAppByBrowser(Uri URI){
		
		  // userId must parse as a long; a value that does not is caught and printed, and no
		  // screen is opened. A missing userId opens home at once.
		  String userIdStr = URI.getQueryParameter("userId");
		  if (!TextUtils.isEmpty(userIdStr)) {
			  try {
				  long userId = Long.valueOf(userIdStr);
				  GuestUserCenterActivity.startGuestUserCenterActivity(startingAct,userId);
				  startingAct.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  } else {
			  startHomeActivity();
		  }
		
	}
	/**
	 * Remaining wait: with maxTime 1500 and 400 ms elapsed since time1, it returns 1100; with 2000
	 * ms elapsed, it returns 0.
	 */
	private long needSleepTime(int maxTime) {
        long curTime = System.currentTimeMillis();
        long elapseTime = curTime - time1;
        if(elapseTime < maxTime){
            return maxTime - elapseTime;
        }
        return 0;
    }
	private void startSplashActivity(){
		Intent i = new Intent(startingAct, SplashActivity.class);
        startingAct.startActivity(i);
        startingAct.finish();
	}
	private void startHomeActivity(){
		Intent i = new Intent(startingAct, HomeActivity.class);
        startingAct.startActivity(i);
        startingAct.finish();
	}
	private void startSplashThread(final long sleepTime){
		new Thread() {
			public void run() {
				try {
					// An interrupted sleep just ends the wait early; the launch still happens,
					// posted to the UI thread because it starts an activity.
					sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startingAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startSplashActivity();

					}
				});
			}
		}.start();
	}
	private void startHomeThread(final long sleepTime){
		new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startHomeActivity();
            }
        }).start();
	}
	private static class INNER{
		private static final int SLEEP_TIME = 1500;
	}
}
