/*
 * Runs a single sign-on handshake with an external client app and stores the returned credentials
 * in a WeiboBean. bindService checks that the client is installed and recent enough, and registers
 * a one-shot broadcast receiver. It then launches the client with a signed intent and finishes the
 * host activity. The reply arrives as a broadcast to SSOReceiver, which routes it to success or
 * fail. Those methods decode the token into the bean or report the error through ssoListener. Only
 * one receiver is kept registered at a time, through the static lastReceiver.
 */
package com.sollanor.sharesdk.tencent.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.sollanor.sharesdk.framework.authorize.SSOFakeActivity;
import com.sollanor.sharesdk.framework.authorize.SSOProcessor;
import com.sollanor.sharesdk.framework.utils.Encrypt;
import com.sollanor.sharesdk.framework.utils.JsonMapUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TencentSSOProcessor extends SSOProcessor {
	private static final int ERROR_WEIBO_INSTALL_NEEDED = -2;
	private static final int ERROR_WEIBO_UPGRADE_NEEDED = -1;
	static final int SUPPORT_WEIBO_MIN_VERSION = 44;
	static final String ENCRYPT_KEY = "&-*)Wb5_U,[^!9\'+";
	static final String WEIBO_AUTH_URL = "TencentAuth://weibo";
	static final String WEIBO_PACKAGE = "com.tencent.WBlog";
	/**
	 * Must be set through setBean before bindService; otherwise generateSignature throws, and the
	 * outer catch reports the exception through onFailed.
	 */
	private WeiboBean bean;
	/**
	 * Static so that a later processor can unregister a receiver still left by an earlier one,
	 * keeping at most one registered.
	 */
	private static SSOReceiver lastReceiver;

	public TencentSSOProcessor(SSOFakeActivity activity) {
		super(activity);
	}

	public void setBean(WeiboBean bean) {
		this.bean = bean;
	}

	public void bindService() {
		try {
			switch (validateWeiboApp(activity.getContext())) {
				case ERROR_WEIBO_INSTALL_NEEDED:
					if (ssoListener != null) {
						// In both failure cases the host activity finishes before the listener
						// hears of the failure, and nothing is launched.
						activity.finish();
						ssoListener.onFailed(new Exception("Weibo client install needed"));
					}
					break;
				case ERROR_WEIBO_UPGRADE_NEEDED:
					if (ssoListener != null) {
						activity.finish();
						ssoListener.onFailed(new Exception("Weibo client version mis-match"));
					}
					break;

				default:
					try {
						IntentFilter filter = new IntentFilter("com.tencent.sso.AUTH");
						filter.addCategory(Intent.CATEGORY_DEFAULT);
						SSOReceiver ssoReceiver = new SSOReceiver(this);
						try {
							// Unregistering can throw if the old receiver was already removed;
							// that is logged and ignored so registration still goes ahead.
							if (lastReceiver != null) {
								activity.getContext().getApplicationContext().unregisterReceiver(lastReceiver);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Registered on the application context because the host activity finishes
						// right after launching the client, and the reply must still be caught.
						activity.getContext().getApplicationContext().registerReceiver(ssoReceiver, filter);
						lastReceiver = ssoReceiver;
					} catch (Exception e) {
						activity.finish();
						if (ssoListener != null) {
							ssoListener.onFailed(e);
						}
						break;
					}

					long timestamp = System.currentTimeMillis() / 1000L;
					long nonce = Math.abs(new Random().nextInt());
					String packageName = activity.getContext().getPackageName();
					String icon_md5 = getApkSignature(activity.getContext());
					PackageManager pm = activity.getContext().getPackageManager();
					ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
					String appLabel = pm.getApplicationLabel(appInfo).toString();
					byte[] signature = generateSignature(timestamp, nonce);
					// A null appKey becomes 0, while a non-numeric one throws
					// NumberFormatException, which the outer catch reports through onFailed.
					long appId = this.bean.appKey == null ? 0L : Long.parseLong(this.bean.appKey);
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(WEIBO_AUTH_URL));
					intent.putExtra("com.tencent.sso.APP_ID", appId);
					intent.putExtra("com.tencent.sso.TIMESTAMP", timestamp);
					intent.putExtra("com.tencent.sso.NONCE", nonce);
					// This 1 matches the 1 appended to the signed string in generateSignature.
					intent.putExtra("com.tencent.sso.SDK_VERSION", (byte) 1);
					intent.putExtra("com.tencent.sso.PACKAGE_NAME", packageName);
					intent.putExtra("com.tencent.sso.ICON_MD5", icon_md5);
					intent.putExtra("com.tencent.sso.APP_NAME", appLabel);
					intent.putExtra("com.tencent.sso.SIGNATURE", signature);
					intent.putExtra("com.tencent.sso.RESERVER", "");
					intent.setFlags(268435456);
					this.activity.startActivity(intent);
					this.activity.finish();
			}
		} catch (Exception e) {
			activity.finish();
			if (this.ssoListener != null)
				this.ssoListener.onFailed(e);
		}
	}

	// Returns 0 when a usable Weibo client is present, -2 when it is missing, -1 otherwise
	private int validateWeiboApp(Context context) {
		// Starts at -2 so that a NameNotFoundException, meaning the package is absent, falls
		// through and returns "install needed".
		int result = -2;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(WEIBO_PACKAGE, PackageManager.GET_INSTRUMENTATION);
			if ((info == null) || (info.versionCode < SUPPORT_WEIBO_MIN_VERSION)) {
				result = -1;
			} else {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(WEIBO_AUTH_URL));
				// Even a new enough client counts as unusable (-1) unless some activity can
				// resolve the auth URI.
				List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (activities.size() > 0) {
					result = 0;
				} else {
					result = -1;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	private String getApkSignature(Context context) throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		// Only the first signing certificate is used; its public key text and serial number are
		// concatenated, then hashed by Encrypt.str2MD5Str.
		X509Certificate X509Cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(pi.signatures[0].toByteArray()));
		StringBuffer buf = new StringBuffer();
		buf.append(X509Cert.getPublicKey().toString());
		buf.append(X509Cert.getSerialNumber().toString());
		return Encrypt.str2MD5Str(buf.toString());
	}

	private byte[] generateSignature(long timestamp, long nonce) throws Exception {
		StringBuffer buf = new StringBuffer();
		buf.append(this.bean.appKey);
		buf.append(timestamp);
		buf.append(nonce);
		// The signed text is appKey, timestamp, nonce and 1 joined with no separators; for example
		// appKey "801", timestamp 1000 and nonce 7 give "801100071".
		buf.append(1);
		Mac mac = Mac.getInstance("HmacSHA1");
		SecretKeySpec spec = new SecretKeySpec(this.bean.appSecret.getBytes("UTF-8"), mac.getAlgorithm());
		mac.init(spec);
		// HMAC-SHA1 keyed with the UTF-8 bytes of appSecret, Base64-encoded by the package's
		// Base64 class, then turned back into bytes with the platform default charset.
		byte[] sig = Base64.encode(mac.doFinal(buf.toString().getBytes("UTF-8"))).getBytes();
		if (sig == null) {
			throw new Exception("Generating signature failed");
		}
		// The signature bytes are encrypted with ENCRYPT_KEY by Cryptor before they go into the
		// intent.
		return new Cryptor().encrypt(sig, ENCRYPT_KEY.getBytes());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void success(Bundle extras) {
		this.bean.name = extras.getString("com.tencent.sso.WEIBO_NICK");
		byte[] rawToken = extras.getByteArray("com.tencent.sso.ACCESS_TOKEN");
		byte[] key = ENCRYPT_KEY.getBytes();
		// The token arrives encrypted with the same ENCRYPT_KEY used for the outgoing signature.
		byte[] accessToken = new Cryptor().decrypt(rawToken, key, 10);
		parse(accessToken);
	}

	private void parse(byte[] accessToken) {
		// The fields must be read in exactly this order and these types. A short or malformed
		// payload throws an exception, such as EOFException, which is reported through onFailed.
		DataInputStream di = new DataInputStream(new ByteArrayInputStream(accessToken));
		try {
			this.bean.accessToken = di.readUTF();
			this.bean.expires_in = di.readLong();
			this.bean.refreshToken = di.readUTF();
			this.bean.openId = di.readUTF();
			this.bean.omasToken = di.readUTF();
			this.bean.omasKey = di.readUTF();
			// onComplete receives null; callers find the credentials in the bean instead.
			if (this.ssoListener != null)
				this.ssoListener.onComplete(null);
		} catch (Exception e) {
			if (this.ssoListener != null)
				this.ssoListener.onFailed(e);
		} finally {
			try {
				di.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void fail(Bundle extras) {
		if (this.ssoListener != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Every extra from the reply is copied into the map, so the JSON message of the
			// exception carries the client's whole error payload.
			Iterator<String> iter = extras.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				map.put(key, extras.get(key));
			}
			this.ssoListener.onFailed(new Exception(JsonMapUtil.mapToJsonStr(map)));
		}
	}

	private static class SSOReceiver extends BroadcastReceiver {
		private TencentSSOProcessor processor;

		public SSOReceiver(TencentSSOProcessor processor) {
			this.processor = processor;
		}

		public void onReceive(Context context, Intent intent) {
			// Unregisters itself first, so each receiver handles at most one reply.
			context.unregisterReceiver(this);
			// Cleared only if it is still the current receiver, so a newer one registered by
			// bindService is left alone.
			if (lastReceiver == this) lastReceiver = null;
			this.processor.activity.finish();
			Bundle extras = intent.getExtras();
			// A missing AUTH_RESULT counts as failure.
			boolean isSuccess = extras.getBoolean("com.tencent.sso.AUTH_RESULT", false);
			if (isSuccess)
				this.processor.success(extras);
			else
				this.processor.fail(extras);
		}
	}
}
