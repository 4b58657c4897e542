/*
 * Holds the upload cloud settings as static fields and one upload manager shared by the app. init
 * must run first: it opens the cloud_sign preferences, overlays any saved values onto the static
 * defaults, authorizes with APPID, USERID and SIGN, then creates the manager and switches it to
 * NORMAL. updateSign later re-authorizes with a new sign and persists the settings. cancelAllTask
 * cancels every task the shared manager reports.
 */
package com.callarix.picupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.UploadTask;

import java.util.List;

public class BizService {
    private static final String TAG = BizService.class.getSimpleName();
    private static final byte[] INSTANCE_LOCK = new byte[0];

    /**
     * Starts null, so the first changeUploadEnv call always differs and applies its value to the
     * manager.
     */
    public static Const.ServerEnv ENVIRONMENT;
    public static String APPID = "YOUR_APPID";
    public static String SECRETID = "YOUR_SECRET_ID";
    public static String SIGN = null;
    public static String USERID = "0";
    public static String BUCKET = "iweichi01";
    public static String BUCKET_HEADER = "header";

    private static volatile BizService sIntance = null;
    private SharedPreferences mSharedPreferences;
    private UploadManager mUploadManager;

    private BizService() {
        // No public
    }

    public static synchronized BizService getInstance() {
        if (sIntance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sIntance == null) {
                    sIntance = new BizService();
                }
            }
        }
        return sIntance;
    }

    /**
     * Does nothing before init, while the manager is still null; otherwise calls cancel on each
     * task in the manager's list.
     */
    public static void cancelAllTask() {
        UploadManager uploadManager = BizService.getInstance().getUploadManager();
        if (uploadManager != null) {
            List<UploadTask> tasks = uploadManager.getUploadTasks();
            for (UploadTask task : tasks) {
                task.cancel();
            }
        }
    }

    public void init(Context context) {
        // Preferences must be opened before loadSign, which reads every setting from them; mode 0
        // is private mode.
        mSharedPreferences = context.getSharedPreferences("cloud_sign", 0);
        loadSign();
        // Authorizes with the values just loaded, so a sign saved earlier is reused; the result is
        // only logged.
        boolean ret = UploadManager.authorize(APPID, USERID, SIGN);
        Log.w("logic", "authorize =" + ret);
        mUploadManager = new UploadManager(context, null);
        // Must follow the manager's creation, since changeUploadEnv calls setServerEnv on it.
        changeUploadEnv(Const.ServerEnv.NORMAL);
    }

    public UploadManager getUploadManager() {
        return mUploadManager;
    }

    public void changeUploadEnv(Const.ServerEnv env) {
        if (ENVIRONMENT != env) {
            ENVIRONMENT = env;
            mUploadManager.setServerEnv(ENVIRONMENT);
        }
    }

    /**
     * Replaces the sign used by later uploads and saves all settings, not just the sign.
     */
    public void updateSign(String sign) {
        SIGN = sign;
        UploadManager.authorize(APPID, USERID, SIGN);
        saveSign();
    }

    /**
     * Each stored value, if present, overrides the current static value; missing keys keep the
     * defaults.
     */
    private void loadSign() {
        APPID = mSharedPreferences.getString("appid", APPID);
        USERID = mSharedPreferences.getString("userid", USERID);
        BUCKET = mSharedPreferences.getString("bucket", BUCKET);
        BUCKET_HEADER = mSharedPreferences.getString("bucket_header", BUCKET_HEADER);
        SECRETID = mSharedPreferences.getString("ak", SECRETID);
        SIGN = mSharedPreferences.getString("sign", SIGN);
        Log.i(TAG, "loadFromAssets appid=" + APPID + " userid=" + USERID);
    }

    public void saveSign() {
        // Outside NORMAL nothing is written, so settings changed there are kept only in the static
        // fields.
        if (ENVIRONMENT == Const.ServerEnv.NORMAL) {
            Log.i(TAG, "save appid=" + APPID + " userid=" + USERID);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("appid", APPID);
            editor.putString("ak", SECRETID);
            editor.putString("userid", USERID);
            editor.putString("sign", SIGN);
            editor.putString("bucket", BUCKET);
            editor.putString("bucket_header", BUCKET_HEADER);
            editor.commit();
        }
    }
}
