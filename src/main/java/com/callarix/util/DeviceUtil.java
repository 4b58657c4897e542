package com.callarix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备和应用版本信息
 */
public class DeviceUtil {

	private final Context mContext;

	private DeviceUtil(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static DeviceUtil newInstance(Context context) {
		return new DeviceUtil(context);
	}

	private PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 应用版本名 */
	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionName : "";
	}

	/** 应用版本号 */
	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	/** 设备IMEI; 无权限或无电话模块时为null */
	public String getDeviceId() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null ? tm.getDeviceId() : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/** 设备标识: IMEI, 取不到时为ANDROID_ID */
	public String getId() {
		String id = getDeviceId();
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/** 设备型号 */
	public String getModel() {
		return Build.MODEL;
	}

	/** 设备厂商 */
	public String getDevManufacturer() {
		return Build.MANUFACTURER;
	}

	/** 系统版本, 如 "6.0" */
	public String getVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 系统版本号(API level) */
	public int getCode() {
		return Build.VERSION.SDK_INT;
	}

	/** 屏幕密度dpi */
	public int getDpi() {
		return mContext.getResources().getDisplayMetrics().densityDpi;
	}

	/** 当前网络类型, 如 "WIFI"、"MOBILE"; 无网络时为 "NONE" */
	public String getActiveNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null ? info.getTypeName() : "NONE";
	}
}
