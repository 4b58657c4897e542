/*
 * Launch screen that asks AppManager to finishAll and stamps the application's last-location time.
 * After a pause of at least 1.5 seconds from the start of onCreate, it goes to SplashActivity when
 * no token is stored and to HomeActivity otherwise. The wait runs on a background thread. The
 * volatile destroyed flag, set in onDestroy, keeps that thread from starting a screen once this
 * one is gone.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.AppConfig2;
import com.callarix.manager.AppManager;

public class StartingActivity extends FragmentActivity {
 private final String TAG = StartingActivity.class.getSimpleName();
 
 private long startTime;
 // Set when the screen is left or rebuilt, so a pending wait starts nothing.
 private volatile boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Taken before the layout is set, so inflation counts toward the 1.5-second pause.
    	startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        
        AppManager.getInstance(this).finishAll();
        
        ((SollaNorApplication)getApplication()).mLastLoctionTime=System.currentTimeMillis();
        
        if (TextUtils.isEmpty(AppConfig2.getToken(this))) {
        	//未登录
        	AppConfig2.setLoggedIn(this, false);
        	waitThenGoToSplash(remainingDelay(1500));
        } else {
        	waitThenGoToHome(remainingDelay(1500));
        }
    }
    
    private long remainingDelay(final int gapTime) {
    	// Example: if 400 ms passed since startTime, the wait is 1100 ms. At 1500 ms or more it is
    	// 0, so the next screen starts without delay.
    	long elapsed = System.currentTimeMillis() - startTime;
    	return elapsed < gapTime ? gapTime - elapsed : 0L;
    }
    
    final void goToSplash() {
    	Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
    }
    
    final void goToHome() {
    	Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
    }
    
    @Override
    protected void onDestroy() {
    	destroyed = true;
    	super.onDestroy();
    }

    /**
     * Sleeps on a background thread and then starts the next screen from that thread, unless the
     * screen was destroyed meanwhile. An interrupt only shortens the wait.
     */
    private void waitThenGoToSplash(final long delay) {
    	new Thread() {
    		public void run() {
    			try {
    				Thread.sleep(delay);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			if (!destroyed) {
    				goToSplash();
    			}
    		}
    	}.start();
    }
    
    /**
     * Same wait and destroyed check as waitThenGoToSplash, but ends at HomeActivity.
     */
    private void waitThenGoToHome(final long delay) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
    				Thread.sleep(delay);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			if (!destroyed) {
    				goToHome();
    			}
			}
		}).start();
    }
    
}
