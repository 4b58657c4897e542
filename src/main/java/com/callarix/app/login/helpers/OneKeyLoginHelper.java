/*
 * Base class for the one-tap third-party login helpers. The platform SDK reports back through
 * onComplete, onError and onCancel. Each of these wraps the outcome in a Message tagged COMPLETED,
 * FAIL or CANCEL and hands it to UIHandler with this helper as the callback, so handleMessage does
 * the follow-up work. On completion, the subclass's handleCompleted sends the server login; every
 * other outcome closes the shared loading dialog. The navigation helpers let subclasses move on
 * after login, and fromInner decides both the entry extra and whether the current activity
 * finishes.
 */
package com.callarix.app.login.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.callarix.R;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.app.login.SelectLabelsActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.widget.dialog.LoadingDialog;
import com.callarix.event.RefreshDataEvent;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.utils.UIHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public abstract class OneKeyLoginHelper implements Handler.Callback, PlatformActionListener{
    /**
     * Message.what codes that route the SDK callbacks through handleMessage; a message with any
     * other code also just closes the dialog.
     */
    protected static final int COMPLETED = 1;
    protected static final int FAIL = 2;
    protected static final int CANCEL = 3;

    public static final String KEY_ENTRY = "entryType";
    public static final String ENTRY_SPLASH = "entry_splash";
    public static final String ENTRY_OTHER = "entry_other";
    public static final String KEY_GIFTVAL = "gift_key";

    /**
     * Shared with subclasses: it is closed here on every outcome except a sent login request,
     * where the subclass's response listener closes it instead.
     */
    protected LoadingDialog loadDialog;
    protected Activity mActivity;
    /**
     * Stays false with the two-argument constructor; true switches the entry extras to ENTRY_OTHER
     * and makes the navigation helpers finish mActivity.
     */
    protected boolean fromInner;


    /**
     * Any lookup failure, including the NameNotFoundException thrown when the package is absent,
     * is caught and yields false.
     */
    public static boolean isWXInstalled(Context ctx){
        boolean flag = false;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            if(info != null){
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public OneKeyLoginHelper(Activity mActivity,LoadingDialog loadDialog) {
        this.mActivity = mActivity;
        this.loadDialog = loadDialog;
    }

    public OneKeyLoginHelper(Activity mActivity,LoadingDialog loadDialog,boolean fromInner) {
        this.mActivity = mActivity;
        this.loadDialog = loadDialog;
        this.fromInner = fromInner;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){

            case COMPLETED:
                // On success the loading dialog stays up until the subclass's login response
                // arrives. A false return means no request went out, so it is cancelled here.
                boolean sent = handleCompleted((HashMap<String, Object>) msg.obj);
                if (!sent) {
                    loadDialog.cancel();
                }
                return sent;

            case FAIL:
                // The toast text depends on the concrete helper: WechatLoginHelper gets the WeChat
                // message, and every other subclass gets the Sina one.
                if(this instanceof WechatLoginHelper){
                    PublicUtil.showToast(mActivity, R.string.wechat_verify_fail);
                }else{
                    PublicUtil.showToast(mActivity,R.string.sina_verify_fail);
                }
                loadDialog.cancel();
                break;
            case CANCEL:
                loadDialog.cancel();
                break;
            default:
                loadDialog.cancel();
                break;
        }
        return false;
    }

    @Override
    public void onComplete(Platform platform, int action,HashMap<String, Object> resposeData) {
        // The action code goes in arg1 and the SDK's response map in obj, which handleMessage
        // casts back to a HashMap for handleCompleted.
        Message msg = new Message();
        msg.what = COMPLETED;
        msg.arg1 = action;
        msg.obj = resposeData;
        UIHandler.sendMessage(msg, this);
    }

    public abstract void stop();
    protected abstract boolean handleCompleted(HashMap<String,Object> data);

    @Override
    public void onError(Platform platform, int action, Exception e) {
        Message msg = new Message();
        msg.what = FAIL;
        msg.arg1 = action;
        // Here obj carries the Platform rather than a map; the FAIL branch of handleMessage does
        // not read it.
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = CANCEL;
        msg.arg1 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    protected void startRegistActivity(){
        Intent i = new Intent(mActivity, EditProfileActivity.class);
        // fromInner true gives ENTRY_OTHER and finishes the caller after starting the profile
        // screen; false gives ENTRY_SPLASH and leaves the caller open.
        i.putExtra(KEY_ENTRY, fromInner ? ENTRY_OTHER : ENTRY_SPLASH);
        mActivity.startActivity(i);
        if(fromInner){
            mActivity.finish();
        }
    }
    protected void startSelectLabelsActivity(SollanorProto.BaseUserInfo userInfo){
        String entryType = fromInner ? ENTRY_OTHER : ENTRY_SPLASH;
        // Forwards gender, nickname, picture URL, hometown and residence from userInfo, together
        // with the same entry type rule as startRegistActivity.
        SelectLabelsActivity.startSelectLabelsActivity(mActivity,userInfo.getGender(),userInfo.getNickName(),userInfo.getPicUrl(),userInfo.getHometown(),userInfo.getResidence(),entryType,false);
        if(fromInner){
            mActivity.finish();
        }
    }

    protected void doDirectAccess() {
        // Outside the inner flow, the home screen is opened without finishing the caller; inside
        // it, listeners receive a login RefreshDataEvent and the caller finishes.
        if(!fromInner){
            Intent i = new Intent();
            i.setClass(mActivity,HomeActivity.class);
            mActivity.startActivity(i);
        }else{
            EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.EventType.login));
            mActivity.finish();
        }
    }

}
