/*
 * Keeps login, version, user, post, payment and display settings in one preferences file. Generic
 * typed put and get helpers do the work, and named accessors fix each key and its default. The
 * token is the exception: it lives in the Token singleton, not in the preferences. logout ties
 * several of these together by clearing the login flag, the user id and the token before it
 * registers push again.
 */
package com.callarix.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.callarix.net.shortconn.socket.Token;
import com.callarix.pb.SollanorMall;
import com.callarix.xgpush.XGPushUtil;

/**
 * Thin wrappers over the "com.callarix" preferences file. The accessors treat a null context as a
 * no-op, or return a fixed default.
 */
public class Profile {

	private static final String PREFERENCES_NAME = "com.callarix";

	/**
	 * Holds only key strings; the string values, not the field names, are what gets stored, so
	 * changing a value loses data already saved under it.
	 */
	public final class Key {

		public static final String CURRENT_TIME = "currentTime";
		public static final String NEW_VERSION = "newVersion";
		public static final String NEW_VERSION_CODE = "newVersioCode";

		public static final String ISLOGIN = "isLogin";
		public static final String FIRST_START = "first_start";
		public static final String TOKEN = "token";
		public static final String USERID = "userId";
		public static final String GUID = "guid";
		public static final String POSTID = "post_id";
		public static final String TAGMD5 = "tagmd5";

		public static final String LAST_PAY_METHOD = "lastPayMethod";
		public static final String ISUNLOCKED = "is_unlocked";
		public static final String DANMAKU = "danmaku";  // 弹幕
	}

	/**
	 * Each put opens a new editor and commits at once, so the caller waits until the write
	 * finishes; the boolean that commit returns is discarded.
	 */
	public static void putString(Context context, String key, String value) {
		getEditor(context).putString(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getEditor(context).putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		getEditor(context).putInt(key, value).commit();
	}

	public static void putFloat(Context context, String key, float value) {
		getEditor(context).putFloat(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		getEditor(context).putLong(key, value).commit();
	}

	////////////// getters ////////////////
	public static String getString(Context context, String key, String defValue) {
		// The generic getters call getSharedPreferences on the context directly, so a null context
		// throws NullPointerException; the named accessors below check for null first.
		SharedPreferences profile = getPreferences(context);
		return profile.getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences profile = getPreferences(context);
		return profile.getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences profile = getPreferences(context);
		return profile.getInt(key, defValue);
	}

	public static float getFloat(Context context, String key, float defValue) {
		SharedPreferences profile = getPreferences(context);
		return profile.getFloat(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		SharedPreferences profile = getPreferences(context);
		return profile.getLong(key, defValue);
	}
	//////////// end getters /////////////

	//////////// helpers //////////////
	private static SharedPreferences.Editor getEditor(Context c) {
		SharedPreferences profile = getPreferences(c);
		return profile.edit();
	}


	private static SharedPreferences getPreferences(Context c) {
		// Mode 0 is MODE_PRIVATE, so only this app can read the file.
		return c.getSharedPreferences(PREFERENCES_NAME,0);
	}

	////////////////// accessors ///////////////////////



	public static long getCurrentTime(Context c) {
		// Returns 0 both when c is null and when no time has been stored.
		return c != null ? getLong(c, Key.CURRENT_TIME, 0l) : 0l;
	}

	public static void setCurrentTime(Context c, long currentTime) {
		if (c != null)
			putLong(c, Key.CURRENT_TIME, currentTime);
	}

	public static void setNewVersion(Context c, String version) {
		if (c != null)
			putString(c, Key.NEW_VERSION, version);
	}

	public static String getNewVersion(Context c) {
		return c != null ? getString(c, Key.NEW_VERSION, "") : "";
	}

	public static void setNewVersionCode(Context c, int code) {
		if (c != null)
			putInt(c, Key.NEW_VERSION_CODE, code);
	}

	public static int getNewVersionCode(Context c) {
		return c != null ? getInt(c, Key.NEW_VERSION_CODE, 0) : 0;
	}

	public static boolean isLogin(Context c) {
		return c != null ? getBoolean(c, Key.ISLOGIN, false) : false;
	}

	public static boolean isFirstStart(Context c) {
		if (c !=null){
			// The default is true, so the first read after install returns true and stores false
			// at once; every later call returns false, and a call made only to check the flag uses
			// it up.
			boolean first_start = getBoolean(c, Key.FIRST_START, true);
			if(first_start){
				putBoolean(c, Key.FIRST_START, false);
			}
			return first_start;
		}
		return false;
	}

	public static String getTagMd5(Context c) {
		return c != null ? getString(c, Key.TAGMD5, "") : "";
	}

	public static void setTagMd5(Context c, String md5) {
		if (c != null)
			putString(c, Key.TAGMD5, md5);
	}

	public static void toggleLoginStatus(Context c, boolean login) {
		if (c != null) {
			putBoolean(c, Key.ISLOGIN, login);
		}
	}

	/**
	 * Synchronized on the Profile class, so two logouts cannot interleave their writes. The -1
	 * matches getUserId's not-set default, and push registration runs only after the token has
	 * been cleared.
	 */
	public static synchronized  void logout(Context c) {
		if (c != null) {
			putBoolean(c, Key.ISLOGIN, false);
			setCurUserId(c, -1);
			setToken("");
			XGPushUtil.registerPushForUser();
		}
	}

	public static void setCurUserId(Context c, long curUserId) {
		if (c != null)
			putLong(c, Key.USERID, curUserId);
	}

	/**
	 * Reads from the Token singleton, not from this preferences file.
	 */
	public static String getToken() {
		return Token.getInstance().getToken();
	}

	public static void setToken(String token) {
		Token.getInstance().refreshToken(token);
	}

	public static long getUserId(Context c) {
		// Returns -1 when c is null or no user id has been stored.
		long temp_userid = -1;
		if (c != null) {
			temp_userid = getLong(c, Key.USERID, -1);
		}
		return temp_userid;
	}

	public static long getPostId(Context c) {
		long temp_postid = -1;
		if (c != null) {
			temp_postid = getLong(c, Key.POSTID, -1);
		}
		return temp_postid;
	}

	public static void setPostId(Context c, long post_id) {
		if (c != null)
			putLong(c, Key.POSTID, post_id);
	}


	public static void setGUID(Context c, long guid) {
		if (c != null)
			putLong(c, Key.GUID, guid);
	}

	public static long getGUID(Context c) {
		return c != null ? getLong(c, Key.GUID, -1) : -1;
	}

	public static void setLastPayMethod(Context c, SollanorMall.PAYTYPE payType) {
		if (c != null)
			putInt(c, Key.LAST_PAY_METHOD, payType.getNumber());
	}

	public static SollanorMall.PAYTYPE getLastPayMethod(Context c) {
		// With a context, an unset value falls back to number 2 and goes through valueOf; without
		// a context, E_PAYT_WEICHAT is returned directly.
		return c != null ? SollanorMall.PAYTYPE.valueOf(getInt(c, Key.LAST_PAY_METHOD, 2)) : SollanorMall.PAYTYPE.E_PAYT_WEICHAT;
	}

	/**
	 * Only sets the flag to true; nothing in this class sets it back to false.
	 */
	public static void unlock(Context c) {
		if (c != null)
			putBoolean(c, Key.ISUNLOCKED, true);
	}

	public static boolean isUnLocked (Context c) {
		return c != null ? getBoolean(c, Key.ISUNLOCKED, false) : false;
	}

	public static void danmaku(Context c, boolean isOpen) {
		if (c != null)
			putBoolean(c, Key.DANMAKU, isOpen);
	}

	public static boolean isDanmaku(Context c) {
		// Defaults to on when a context is given, but reports off when the context is null.
		return c != null ? getBoolean(c, Key.DANMAKU, true) : false;
	}
}
