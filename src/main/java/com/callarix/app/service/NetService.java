package com.callarix.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.callarix.config.AppConfig;
import com.callarix.config.AppConfig2;
import com.callarix.network.NetworkManager;
import com.callarix.network.socket.AsyncServer;

/**
 * 网络连接服务
 * 
 */
public class NetService extends Service {
	public Thread connectThread = null;
	NetworkChangeReceiver receiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * The base onStartCommand calls onStart, so this runs on every start request. Each run
	 * registers a new receiver and sets up both configs again.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		receiver = new NetworkChangeReceiver();
		receiver.register(ConnectivityManager.CONNECTIVITY_ACTION);
		// Both configs are set up before the connection attempt below, with AppConfig2 first.
		AppConfig2.init(this);
		AppConfig2.load(this);
		AppConfig.init(this);
		// Connects only when the shared server is not already connected. The receiver makes the
		// same check.
		if (!AsyncServer.getInstance().isConnected()) {
			NetworkManager.getInstance(this).connect(new NetworkCallback(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		NetworkManager.getInstance(this).disconnect(); // 网络断开连接
		// Destroying the service drops the connection and then starts the service again, so a stop
		// request does not leave it stopped.
		Intent i = new Intent(this, NetService.class);
		startService(i);// 重启网络服务
	}

	class NetworkChangeReceiver extends BroadcastReceiver {
		public void register(String action) {
			IntentFilter filter = new IntentFilter(action);
			registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// A missing or unavailable network leaves the connection alone. Here connect() is
			// called without the callback used in onStart.
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				if (!AsyncServer.getInstance().isConnected()) {
					// 有网络连接，发起连接
					NetworkManager.getInstance(NetService.this).connect();
				}
			}
		}
	}
}
