/*
 * Sina Weibo login helper. Once the SDK reports a completed authorisation, it copies the account
 * details from the platform's store, clears the stored account and sends the details to the server
 * in a LoginSinaWeiboRequest. The reply comes back to onResponse.
 */
package com.callarix.app.login.helpers;

import android.app.Activity;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.dialog.LoadingDialog;
import com.callarix.net.request.user.LoginSinaWeiboRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformDb;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

public class SinaLoginHelper extends OneKeyLoginHelper implements Response.Listener<SollanorProto.SCLoginSinaWeiboRet>{

    private static final String  TAG = SinaLoginHelper.class.getSimpleName();
    private LoginSinaWeiboRequest requestLoginSina;

    public SinaLoginHelper(Activity activity ,LoadingDialog loadDialog,boolean fromInner) {
        super(activity, loadDialog,fromInner);
    }

    @Override
    protected boolean handleCompleted(HashMap<String, Object> data) {
        // All values are read before removeAccount, which runs on both the success path and the
        // failure path.
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        PlatformDb db = sina.getDb();
        String token = db.getToken();
        String userId = db.getUserId();
        int gender = db.getGender();
        String nickName = db.getNickName();
        db.removeAccount();
        // Token and user id must both be non-empty; otherwise a toast is shown and false makes the
        // base class close the loading dialog.
        if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)){
            requestLoginSina = new LoginSinaWeiboRequest(this);
            requestLoginSina.setAccessToken(token);
            requestLoginSina.setUserId(userId);
            requestLoginSina.setGender(gender);
            requestLoginSina.setNickName(nickName);

            SollaNorApplication.getRequestQueue().add(requestLoginSina);
            return true;
        }
        PublicUtil.showToast(mActivity, R.string.get_sina_userinfo_fail);
        return false;
    }
    @Override
    public void stop() {
        // Does nothing until handleCompleted has created a request.
        if(requestLoginSina!=null){
            requestLoginSina.cancel();
        }
    }


    @Override
    public void onResponse(int errorCode, SollanorProto.SCLoginSinaWeiboRet sinaLoginRet) {
        // errorCode 0 means success; the dialog is closed first whichever way the reply goes, and
        // failures are logged with their code.
        loadDialog.cancel();
        if(errorCode == 0){
            if(fromInner){
                mActivity.finish();
            }
            doDirectAccess();
        }else{
            LogUtil.e(TAG,"sina login errorCode =" + errorCode);
            PublicUtil.showToast(mActivity, R.string.wechat_login_fail);
        }
    }
}
