/*
 * WeChat login helper. After the SDK reports a completed authorisation, it copies openId, token,
 * gender, nickname and head picture URL from the platform store and adds the residence from
 * GPSUtil. It then clears the stored account and sends everything in a LoginWeChatRequest. The
 * server's reply arrives in onResponse, which closes the loading dialog and either navigates on or
 * shows a failure toast.
 */
package com.callarix.app.login.helpers;

import android.app.Activity;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.dialog.LoadingDialog;
import com.callarix.config.GPSUtil;
import com.callarix.net.request.user.LoginWeChatRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformDb;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class WechatLoginHelper extends OneKeyLoginHelper implements
        Response.Listener<SollanorProto.SCLoginWechatRet> {
    public final static String TAG = WechatLoginHelper.class.getSimpleName();
    private LoginWeChatRequest weiChatRequest;

    public WechatLoginHelper(Activity activity, LoadingDialog loadDialog,
            boolean fromInner) {
        super(activity, loadDialog, fromInner);
    }

    @Override
    protected boolean handleCompleted(HashMap<String, Object> data) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        PlatformDb db = wechat.getDb();
        String openId = db.getOpenId();
        String token = db.getToken();
        int gender = db.getGender();
        String nickName = db.getNickName();
        String hPicUrl = db.getHeadUrl();
        String residence = GPSUtil.getLocationCities(mActivity
                .getApplicationContext());
        // Runs before the emptiness check, so the stored account is cleared even when the data is
        // rejected.
        db.removeAccount();

        // Both token and openId are required; false makes the base class close the loading dialog.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
            PublicUtil.showToast(mActivity, R.string.get_wechat_userinfo_fail);
            return false;
        }
        if (weiChatRequest != null) {
            stop(); // 重试时需取消旧的请求
        }
        // Replacing the field keeps stop pointed at the latest request.
        weiChatRequest = new LoginWeChatRequest(this);
        weiChatRequest.setOpenId(openId);
        weiChatRequest.setWeChatToken(token);
        weiChatRequest.setGender(gender);
        weiChatRequest.setNickName(nickName);
        weiChatRequest.setHeadPicUrl(hPicUrl);
        weiChatRequest.setResidence(residence);
        SollaNorApplication.getRequestQueue().add(weiChatRequest);
        return true;
    }

    @Override
    public void stop() {
        if (weiChatRequest != null)
            weiChatRequest.cancel();
    }

    @Override
    public void onResponse(int errorCode,SollanorProto.SCLoginWechatRet response) {

        // Closed first on both outcomes; errorCode 0 means success and leads to doDirectAccess,
        // while any other code is logged and shown as a toast.
        loadDialog.cancel();
        if (errorCode == 0) {
            if(fromInner){
                mActivity.finish();
            }
            doDirectAccess();
        } else {
            LogUtil.e(TAG, "wechat login errorCode =" + errorCode);
            PublicUtil.showToast(mActivity, R.string.wechat_login_fail);
        }

    }
}
