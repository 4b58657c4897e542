/*
 * Static helpers for Android UI, text and number formatting, and server URL building. One toast
 * and its text view are cached in static fields, so repeated showToast calls reuse the same popup
 * and only change its text. The score toast methods all end in the protobuf overload: the
 * resource-id overload resolves a string first, and the pojo overload converts its ScoreLevel to
 * the protobuf type. URL helpers build addresses from ServerConfig.ip and pic_port. The
 * getResttDesc overloads join non-empty parts with "·" and add a distance label only when GPSUtil
 * reports that the selected city equals the located city.
 */
package com.callarix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callarix.R;
import com.callarix.app.widget.picker.areapicker.Area;
import com.callarix.app.widget.picker.areapicker.ParentArea;
import com.callarix.app.widget.picker.util.CustomUtil;
import com.callarix.config.Constants;
import com.callarix.config.GPSUtil;
import com.callarix.model.Article;
import com.callarix.model.Goods;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.net.ServerConfig;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.BizService;
import com.callarix.xgpush.pojo.ScoreLevel;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("Assert")
public class PublicUtil {
	private static final String TAG = "PublicUtil";

	private static Context context;
	private static SollanorMall.ProductItem goods;

	private static Toast mToast;
	private static TextView toast_tv;

	/**
	 * Never returns null: a null view and blank text both give "", and otherwise the text comes
	 * back trimmed.
	 */
	public static String getViewStr(TextView tv) {
		String str = "";
		if (tv == null)
			return str;
		else {
			str = tv.getText().toString().trim();
			if (!TextUtils.isEmpty(str))
				return str;
			else
				return "";
		}
	}

	/**
	 * The bitmap is compressed as PNG into memory and the bytes are wrapped in a stream; PNG is
	 * lossless, so Android ignores the quality value.
	 */
	public static InputStream Bitmap2InputStream(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	/**
	 * Returns a 32-character lowercase hex MD5 of the key's bytes in the default charset. If MD5
	 * is unavailable, it falls back to the decimal hashCode, which has a different format.
	 */
	public static String md5Encrypt(String key) {
		String encryptStr = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			encryptStr = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			encryptStr = String.valueOf(key.hashCode());
		}
		return encryptStr;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The 0xFF mask turns a signed byte into 0..255, and single digits are zero-padded:
			// byte -1 gives "ff", byte 10 gives "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * The toast is built once from the application context and kept in static fields. Later calls
	 * only replace the text, so rapid calls update the visible message instead of queueing new
	 * toasts.
	 */
	public static void showToast(Context context, String str) {
		if (context == null || TextUtils.isEmpty(str))
			return;
		if (mToast == null) {
			// The application context is used so the cached static toast holds no reference to the
			// calling activity.
			mToast = new Toast(context.getApplicationContext());
			mToast.setGravity(Gravity.CENTER, 0, 0);
			View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_layout, null);
			toast_tv = (TextView) view.findViewById(R.id.toast_tv);
			mToast.setView(view);
			toast_tv.setText(str);
			mToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast_tv.setText(str);
		}
		mToast.show();
	}

	/**
	 * Failures in resolving the resource id are caught and printed, so nothing is shown for an
	 * unknown id.
	 */
	public static void showToast(Context context, int toastMsgId) {
		if (context == null)
			return;
		try {
			showToast(context, context.getResources().getString(toastMsgId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************添加积分变化小toast start *****************/

	public static void showScoreToast(Context context, int strId, SollanorProto.ScoreLevel score) {
		// A strId of 0 means "no message": an empty string is passed, so only the score part can
		// appear.
		showScoreToast(context, strId != 0 ? context.getString(strId) : "", score);
	}

	public static void showScoreToast(Context context, String str, ScoreLevel score) {
		// Copies the pojo fields into the protobuf message; isLevelGoup becomes true only when it
		// equals 1.
		SollanorProto.ScoreLevel scoreLevel = SollanorProto.ScoreLevel.newBuilder().setAddScore(score.addScore)
		                .setIsLevelGoup((score.isLevelGoup == 1) ? true : false).setLevel(score.level)
		                .setLScore(score.lScore).setNextlScore(score.nextlScore).setTotal(score.total)
		                .setTotalLevel(score.totalLevel).build();
		showScoreToast(context, str, scoreLevel);
	}

	public static void showScoreToast(Context context, String str, SollanorProto.ScoreLevel score) {
		// Nothing is shown without a context, when there is neither text nor score, or when
		// another app's activity is in front (see isBackground).
		if (context == null || (TextUtils.isEmpty(str) && score == null) || isBackground(context))
			return;

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);

		try {
			// Reflection reaches the toast's internal mTN.mParams window params to set a custom
			// window animation; any failure is printed, and the toast keeps its default animation.
			Object mTN = ReflectUtils.getField(toast, "mTN");
			if (mTN != null) {
				Object mParams = ReflectUtils.getField(mTN, "mParams");
				if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
					params.windowAnimations = R.style.anim_toast_score;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The level-up branch takes priority: when the level rose and the score grew, it ignores
		// str and shows a long toast built from total and level.
		if (score != null && score.getIsLevelGoup() && score.getAddScore() > 0) {
			View view = LayoutInflater.from(context).inflate(R.layout.toast_upgrade, null);
			TextView toastView = (TextView) view.findViewById(R.id.upgrade);
			String toastStr = context.getString(R.string.upgrade_toast, "" + score.getTotal(), score.getLevel() + "");
			SpannableString ss = new SpannableString(toastStr);
			// The bold spans run from the first space up to "积分" and from the last space to the
			// end. This requires the upgrade_toast string to contain both; an index of -1 makes
			// setSpan throw.
			ss.setSpan(new StyleSpan(Typeface.BOLD), toastStr.indexOf(" "), toastStr.indexOf("积分"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD), toastStr.lastIndexOf(" "), toastStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			toastView.setText(ss);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		} else if (!TextUtils.isEmpty(str)) {
			View view = LayoutInflater.from(context).inflate(R.layout.toast_score, null);
			LinearLayout scoreLayout = (LinearLayout) view.findViewById(R.id.score_layout);
			TextView toastView = (TextView) view.findViewById(R.id.toast);
			toastView.setText(str);

			// The change is drawn as images: a plus or minus icon, then one drawable named
			// pic_<digit> per digit. For example, -15 gives pic_minus, pic_1, pic_5. Digits with
			// no matching drawable (id 0) are skipped.
			if (score != null && score.getAddScore() != 0) {
				ImageView typeView = new ImageView(context);
				if (score.getAddScore() > 0)
					typeView.setImageResource(R.drawable.pic_add);
				else
					typeView.setImageResource(R.drawable.pic_minus);

				scoreLayout.addView(typeView);
				char[] numbers = ("" + Math.abs(score.getAddScore())).toCharArray();
				for (int i = 0; i < numbers.length; i++) {
					int imageRes = context.getResources().getIdentifier("pic_" + numbers[i], "drawable",
					                context.getPackageName());
					if (imageRes != 0) {
						ImageView numberView = new ImageView(context);
						numberView.setImageResource(imageRes);
						scoreLayout.addView(numberView);
					}
				}
			} else {
				// A zero or absent score hides the number row, leaving only the text.
				scoreLayout.setVisibility(View.GONE);
			}

			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/******************添加积分变化小toast end  *****************/

	/**
	 * get all screen size by activity
	 */
	public static void getScreenSize(Activity activity) {
		// Stores the display size in the global Constants fields; a null activity leaves the
		// earlier values unchanged.
		if (activity != null) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Constants.ScreenHeight = display.getHeight();
			Constants.ScreenWidth = display.getWidth();
		}
	}

	/**
	 * The time is in epoch seconds. Ages below 1 hour, 24 hours, 30 days and 12 thirty-day months
	 * give relative labels; older times give an absolute date. For example, 50 hours ago gives
	 * 50/24 = 2, so "2天前". A future time gives a negative hour count and so falls into the first
	 * bucket.
	 */
	public static String parseTime(long time) {
		long curTime = System.currentTimeMillis() / 1000;
		long hour = (curTime - time) / 3600;
		if (hour < 1)
			return "刚刚";
		else if (hour < 24)
			return hour + "小时前";
		else if (hour / 24 < 30)
			return hour / 24 + "天前";
		else if (hour / 24 / 30 < 12)
			return hour / 24 / 30 + "月前";
		else {
			Calendar calender = Calendar.getInstance();
			calender.setTimeInMillis(time * 1000);
			// Calendar.MONTH is zero-based, hence the +1.
			return calender.get(Calendar.YEAR) + "年" + (1 + calender.get(Calendar.MONTH)) + "月"
			                + calender.get(Calendar.DAY_OF_MONTH) + "日";
		}
	}

	public static String convertUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			url = "";
		} else {
			if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://"))
				url = "http://" + ServerConfig.ip + ":" + ServerConfig.pic_port + url;
		}
		return url;
	}

	/**
	 * Only URLs containing the bucket key and not already ending in "/small" are rewritten: every
	 * "original" becomes "small", or "/small" is appended. A rewritten URL is returned as is,
	 * without going through convertUrl.
	 */
	public static String convertUrl(String url, boolean smallHeader) {
		if (!smallHeader) {
			return convertUrl(url);
		}

		if (!TextUtils.isEmpty(url) && !url.endsWith("/small")) {
			String key = BizService.BUCKET_HEADER + "-YOUR_APP_ID";
			if (url.contains(key)) {
				return url.contains("original") ? url.replace("original", "small") : url + "/small";
			}
		}
		return convertUrl(url);
	}

	public static String getProtocolUrl() {
		return "http://" + ServerConfig.ip + ":" + ServerConfig.pic_port + "/sollanor/user_protocol.htm";
	}

	/**
	 * Each value is Uri.encode'd, so spaces, ampersands and similar characters cannot break the
	 * query string.
	 */
	public static String getUninstalledUrl(String deviceId, String model, String systemVersion, String networkType,
	                String appVersion) {
		String url = "http://%s:%s/sollanor/uninstall.do?deviceId=%s&model=%s&systemVersion=%s&networkType=%s&appVersion=%s";
		url = String.format(url, ServerConfig.ip, ServerConfig.pic_port, Uri.encode(deviceId), Uri.encode(model),
		                Uri.encode(systemVersion), Uri.encode(networkType), Uri.encode(appVersion));
		return url;
	}

	/**
	 * arType 0 links to a fixed external host by article id. Other types use a JSP on the picture
	 * server whose file name includes templateId.
	 */
	public static String getShareHtm5Url(int templateId, long articleId, int arType) {
		if (arType == 0) {// 美食
			return "http://php.foodshare.example/food/" + articleId;
		} else {
			String url = "http://" + ServerConfig.ip + ":" + ServerConfig.pic_port + "/sollanor/article_template"
			                + templateId + ".jsp?articleid=" + articleId + "&artype=" + arType;
			return url;
		}
	}
	
	public static String getScoreHtml5Url () {
		StringBuilder sb = new StringBuilder ();
		sb.append ("http://").append (ServerConfig.ip);
		// Hosts starting with "www" get no port and use the scheme's default.
		if (!ServerConfig.ip.startsWith("www")) {
			sb.append (":").append (ServerConfig.pic_port);
		}
		sb.append ("/sollanor/integralDetails.html");
		return sb.toString();
	}

	/**
	 * Only the top task is checked: the result is true only when that task's top activity belongs
	 * to another package, and an empty task list gives false.
	 */
	public static boolean isBackground(Context context) {
		if (context == null)
			return false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads and parses city.json from assets on every call. A parent-name match sets the id, and a
	 * child-area match overrides it and ends only the inner loop. The outer loop keeps going, so
	 * the last match in file order wins, and 0 means no match.
	 */
	public static int getCityId(Context context, String bdCityName) {
		int cityId = 0;
		if (context == null || TextUtils.isEmpty(bdCityName))
			return cityId;

		String jsonStr = CustomUtil.getFromAssets(context, "city.json");
		List<ParentArea> pAreas = CustomUtil.getDataFromJsonStr(jsonStr);
		if (pAreas == null)
			pAreas = Collections.emptyList();
		for (ParentArea pArea : pAreas) {
			List<Area> areas = pArea.areas;

			if (pArea.parentAreaName.equals(bdCityName)) {
				cityId = pArea.parentAreaNo;
			}

			if (areas == null)
				continue;

			for (Area area : areas) {
				if (area.name.equals(bdCityName)) {
					cityId = area.areaid;
					break;
				}
			}
		}
		return cityId;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		if (context == null)
			return 0;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
		// density 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way as dip2px, but has no null check on context.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		if (activity == null)
			return 0;
		// Returns the default display's width in pixels, or 0 for a null activity.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
			                .getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != mConnectivityManager) {
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				// The active network must be both connected and available; no active network gives
				// false.
				if (mNetworkInfo != null && mNetworkInfo.isConnected() && mNetworkInfo.isAvailable()) {
					return true;
				}
			}
		}
		return false;
	}

	public static String FormatOneFloat(float fa) {
		// Always one decimal place and at least one integer digit, for example 3.14f gives "3.1".
		// The separator follows the default locale.
		DecimalFormat myFormat = new DecimalFormat("#0.0");
		return myFormat.format(fa);
	}

	/**
	 * A trailing ".0" is dropped: 8.0f gives "8" and 8.5f gives "8.5". The check looks for a
	 * literal '.', so a comma-separator locale keeps the suffix.
	 */
	public static String FormatAgioFloat(float fa) {
		DecimalFormat myFormat = new DecimalFormat("#0.0");
		String str = myFormat.format(fa);
		if (str.endsWith(".0")) {
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}

	/**
	 * Turns a decimal price string into hundredths, cutting off digits past the second decimal.
	 * "12" gives 1200, "12.5" gives 1250, "12.345" gives 1234, ".5" gives 50, and "12." gives 1200
	 * because split drops the empty tail. Non-numeric text makes the Long parse throw
	 * NumberFormatException.
	 */
	public static Long priceParseToLong(String price) {
		long newPrice;
		if (price.indexOf(".") == -1) {
			newPrice = Long.valueOf(price) * 100l;
		} else {
			String[] temp = price.split("\\.");
			if (TextUtils.isEmpty(temp[0])) {
				if (temp[1].length() == 1) {
					newPrice = Long.parseLong(temp[1]) * 10l;
				} else {
					newPrice = Long.parseLong(temp[1].substring(0, 2));
				}
			} else {
				if (temp.length == 1) {
					newPrice = Long.parseLong(temp[0]) * 100l;
				} else {
					newPrice = Long.parseLong(temp[0]) * 100l;
					if (temp[1].length() == 1) {
						newPrice += Long.parseLong(temp[1]) * 10l;
					} else {
						newPrice += Long.parseLong(temp[1].substring(0, 2));
					}
				}
			}
		}
		assert (newPrice != -1);
		return newPrice;
	}

	public static String getYMDHMSDate(long timeStamp) {
		// Takes milliseconds, unlike the second-based helpers. A new formatter is made per call
		// and uses the default time zone.
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(timeStamp));
	}

	public static String getYMDDate(long timeStamp) {
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("yyyy-MM-dd");
		return sdf.format(new Date(timeStamp));
	}

	/**
	 * Converts full-width characters to half-width. The ideographic space U+3000 becomes an ASCII
	 * space, and U+FF01..U+FF5E are shifted down by 0xFEE0 onto ASCII 0x21..0x7E, so full-width
	 * 'Ａ' becomes 'A'.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}

			if (c[i] > '\uff00' && c[i] < '\uff5f' /* 65281 ~ 65374 */)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Adds a space after each 、, ，, 。 and ASCII comma. An existing space is kept, so ", " becomes
	 * ",  ".
	 */
	public static String fixTextViewShow(String input) {
		if (input.contains("、")) {
			input = input.substring(0, input.length()).replace("、", "、 ");
		}
		if (input.contains("，")) {
			input = input.substring(0, input.length()).replace("，", "， ");
		}
		if (input.contains("。")) {
			input = input.substring(0, input.length()).replace("。", "。 ");
		}
		if (input.contains(",")) {
			input = input.substring(0, input.length()).replace(",", ", ");
		}

		return input;
	}

	/**
	 * Below 1000 m the value is cut to whole metres; otherwise it is shown in km with one decimal.
	 * 850.7 gives "850m" and 1234 gives "1.2km".
	 */
	public static String getDistanceLabel(float distance) {
		String distanceLabel = null;
		if (distance < 1000) {
			distanceLabel = ((int) distance) + "m";
		} else {
			distanceLabel = FormatOneFloat(distance / 1000) + "km";
		}
		return distanceLabel;
	}

	/**
	 * 格式为：城市·餐厅名
	 */
	public static String getResttDesc(Context context, Article article) {
		// Gives the city, then the restaurant name, or the article name when there is no
		// restaurant name, with "·" only between non-empty parts. The city is trimmed only for the
		// emptiness test and is appended untrimmed.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(article.cityName.trim())) {
			sb.append(article.cityName);
		}
		if (!TextUtils.isEmpty(article.restaurantName)) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(article.restaurantName);
		} else if (!TextUtils.isEmpty(article.articleName)) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(article.articleName);
		}
		return sb.toString();
	}

	/**
	 * 格式为：城市·餐厅名·距离
	 */
	public static String getResttDesc(Context context, RestaurantInfo resttInfo) {
		// Gives area, restaurant name and, when the distance is positive and the selected city
		// matches the located one, a distance label, for example "Area·Name·1.2km".
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(resttInfo.areaName)) {
			sb.append(resttInfo.areaName);
		}
		if (!TextUtils.isEmpty(resttInfo.resttName)) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(resttInfo.resttName);
		}
		if (GPSUtil.selectedEqualLocationCity(context) && resttInfo.distence > 0) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(PublicUtil.getDistanceLabel(resttInfo.distence));
		}
		return sb.toString();
	}

	/**
	 * Same layout as the RestaurantInfo overload, read through the protobuf getters.
	 */
	public static String getResttDesc(Context context, SollanorProto.SmpRestt resttInfo) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(resttInfo.getAreaName())) {
			sb.append(resttInfo.getAreaName());
		}
		if (!TextUtils.isEmpty(resttInfo.getResttName())) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(resttInfo.getResttName());
		}
		if (GPSUtil.selectedEqualLocationCity(context) && resttInfo.getDistance() > 0) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(PublicUtil.getDistanceLabel(resttInfo.getDistance()));
		}
		return sb.toString();
	}

	/**
	 * 格式为：地址·餐厅名·距离
	 */
	public static String getResttDesc(Context context, Goods goods) {
		// goods.restti holds serialized ResttItem bytes; missing or unparsable bytes give null
		// rather than an empty string.
		if (goods.restti == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		SollanorMall.ResttItem restti;
		try {
			restti = SollanorMall.ResttItem.parseFrom(goods.restti);
		} catch (InvalidProtocolBufferException e) {
			return null;
		}
		String resttAddr = restti.getResttAddr();
		String resttName = restti.getResttName();
		float distance = restti.getDistance();
		if (!TextUtils.isEmpty(resttAddr)) {
			sb.append(resttAddr);
		}
		if (!TextUtils.isEmpty(resttName)) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(resttName);
		}
		if (GPSUtil.selectedEqualLocationCity(context) && distance > 0) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(PublicUtil.getDistanceLabel(distance));
		}
		return sb.toString();
	}

	public static String getResttDesc(Context context, SollanorMall.ProductItem goods) {
		if (goods.getRestti() == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// The nested ResttItem is read directly instead of being parsed from bytes; the layout is
		// address, name, distance.
		SollanorMall.ResttItem restti = goods.getRestti();
		String resttAddr = restti.getResttAddr();
		String resttName = restti.getResttName();
		float distance = restti.getDistance();
		if (!TextUtils.isEmpty(resttAddr)) {
			sb.append(resttAddr);
		}
		if (!TextUtils.isEmpty(resttName)) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(resttName);
		}
		if (GPSUtil.selectedEqualLocationCity(context) && distance > 0) {
			if (sb.length() > 0) {
				sb.append("·");
			}
			sb.append(PublicUtil.getDistanceLabel(distance));
		}
		return sb.toString();
	}

	/**
	 * The drawing cache is copied into an independent bitmap before the cache is recycled, so the
	 * copy must happen first. The result is null when no cache bitmap could be built.
	 */
	public static Bitmap saveViewBitmap(View view) {
		// 开启DrawingCache
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		// 获取此View的DrawingCache
		Bitmap bitmap = view.getDrawingCache(true);
		Bitmap bmp = duplicateBitmap(bitmap);
		// 清除此View的cache
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// 关闭DrawingCache
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
		if (null == bmpSrc) {
			return null;
		}
		int bmpSrcWidth = bmpSrc.getWidth();
		int bmpSrcHeight = bmpSrc.getHeight();
		// The copy is always ARGB_8888 at the source size, whatever the source's config, and the
		// whole source rect is drawn onto it.
		Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight, Bitmap.Config.ARGB_8888);
		if (null != bmpDest) {
			Canvas canvas = new Canvas(bmpDest);
			Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
			canvas.drawBitmap(bmpSrc, rect, rect, null);
		}
		return bmpDest;
	}

	public static boolean isToday(long time) {
		// The time is in epoch seconds. Year, zero-based month and day are compared as strings in
		// the default time zone, so the same calendar day at any hour counts as today.
		Calendar cal = Calendar.getInstance();
		String todayString = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);
		cal.setTimeInMillis(time * 1000);
		String timeString = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);
		return todayString.equals(timeString);
	}

	public static String getTopicCreateTimeString(long time) {
		// Takes milliseconds; month and day are not zero-padded.
		final String dataFormatStr = "yyyy年M月d日";
		SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
		format.applyPattern(dataFormatStr);
		return format.format(new Date(time));
	}

	/**
	 * The time is in epoch seconds. Within 24 hours, hours are rounded up by adding 1 after
	 * integer division: 5400 s gives 2, and 24 hours reads as "剩余1天". From a day up to 7 full
	 * days, days+1 is shown, so 30 hours gives "剩余 2天". Past or more distant times give null.
	 */
	public static String getResidualTime(long time) {
		long current = System.currentTimeMillis() / 1000;
		long diff = (time - current);
		if (diff > 0) {
			if (diff <= 24 * 60 * 60) {
				int hours = (int) (diff / 3600) + 1;
				return hours < 24 ? "剩余" + hours + "小时" : "剩余1天";
			} else if (diff / (24 * 60 * 60) < 7) {
				int days = (int) (diff / (24 * 60 * 60));
				return "剩余 " + (days + 1) + "天";
			}
		}
		return null;
	}

	/**
	 * @param fileDir 存储路径
	 */
	public static void scanPhotos(String fileDir, Context context) {
		// Asks the media scanner to index the file at this path, so it appears in media queries
		// such as the gallery.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(fileDir));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}
}
