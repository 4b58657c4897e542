/*
 * Holds app-wide static settings: storage paths under an app folder on external storage,
 * input-checking regexes, image size defaults, loader id offsets and a few runtime values. The
 * path strings are built once when the class loads, each from the one before it. init must run
 * before context or versionCode is read, because until then they hold null and 0.
 */
package com.callarix.config;

import android.content.Context;
import android.os.Environment;

import com.callarix.util.DeviceUtil;

import java.io.File;

public class Constants {

	public static final String SollaNor_Sina = "1000000001";

	public static String TAG = "WXPayCfg";

	/**
	 * These start at 0 and stay at 0 until something assigns them, so read them only after they
	 * have been set.
	 */
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;

	// 下载得id
	public static long downloadId = 0;

	/**
	 * Stays 0 until init fills it from DeviceUtil.
	 */
	public static int versionCode;
	
	// app目录
	public static String app_dir = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separatorChar+"sollanor"+File.separatorChar;

	// 日志目录
	public static final String log_dir = app_dir + "sollanor_logs";

	// 图片目录
	public static final String temp_pic_dir = app_dir + "temp_files"+File.separatorChar;
	// 图片缓存目录
	public static final String cache_pic_dir = app_dir + "cache_pics"+File.separatorChar;
	// 分享图片目录
	public static final String share_pics_dir = app_dir + "shares"+File.separatorChar;
	// 选择图片输出路径
	public static final String POST_IMG_DIR = temp_pic_dir + File.separatorChar + "post_img";
	public static final String CUT_IMG_DIR = temp_pic_dir + File.separatorChar + "cut_img";

	// 图片根目录
	public static final String uil_images = cache_pic_dir + "fresco-images"+File.separatorChar;
	// 编辑预览小图
	public static final String thumbnails_dir = cache_pic_dir + "thumbnails"+File.separatorChar;
	// 滤镜效果图
	public static final String filter_images_dir = cache_pic_dir + "pics"+File.separatorChar;
	
	//图片缓存目录名
	public static final String fresco_name = "fresco-images";

	// 图片文件名前缀
	public static final String water_prefix = "water_";
	public static final String filter_prefix = "filter_";

	// 正则表达式
	public static final String regular_phone = "^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$"; // 手机号码正则表达式
	/**
	 * Accepts 6 to 18 ASCII letters or digits and nothing else, so any punctuation fails.
	 */
	public static final String regular_pwd = "^[A-Za-z0-9]{6,18}$"; // 密码正则表达式
	public static final String regular_nickName = "^[0-9A-Za-z_\u4e00-\u9fa5\\s]{1,12}$"; //  昵称正则表达式

	public static final String APPKEY = "YOUR_APP_KEY";
	public static final String RedirectUrl = "http://www.app.example";
	public static final String SCOPE = "friendships_groups_read,follow_app_official_microblog";

	/**
	 * 1000 ms times 1800 is 1,800,000 ms, that is 30 minutes.
	 */
	public static final long LOCATION_INTERVAL = 1000 * 1800;

	public static int DefaultCropImageWidth = 640;
	public static int DefaultImageFileSize = 400;
	public static int DefaultPortraitCropWidth = 320;
	public static int DefaultPortraitFileSize = 40;

	/**
	 * 用于区分不同的loader，避免id相同
	 */
	public static final int USER_LOADER_OFFSET = 10000;
	/**
	 * Together with USER_LOADER_OFFSET these put loader ids in separate ranges; for example, id 5
	 * becomes 105, 1005 or 10005.
	 */
	public static final int RESTTAGG_LOADER_OFFSET = 100;
	public static final int ARTICLE_LOADER_OFFSET = 1000;

	public static Context context;

	/**
	 * Keeps the application context rather than c itself, so the static field does not hold on to
	 * a shorter-lived context; c is still passed to DeviceUtil to read the version code.
	 */
	public static void init(Context c) {
		context = c.getApplicationContext();
		
		DeviceUtil deviceUtil = DeviceUtil.newInstance(c);
		versionCode = deviceUtil.getVersionCode();
	}
}
