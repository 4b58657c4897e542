/*
 * Drives the first registration step: it validates a mobile number and requests an SMS
 * verification code, fills that code in from incoming SMS, and offers Sina Weibo sign-in, a link
 * to the login screen and the service agreement page. While the fragment is attached, a
 * ContentObserver on the SMS provider calls readVerifyCodeFromSms each time the message store
 * changes. Weibo sign-in starts in loginWithSinaWeibo, and the platform listener callbacks repost
 * their results as messages to handleMessage. On success, handleMessage sends the token and user
 * id to the server, and openEditProfile lets the callback classes reach goToEditProfile, which
 * moves the host activity to step two with the Weibo profile.
 */
package com.callarix.app.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.activity.HomeActivity;
import com.callarix.app.activity.LoginActivity;
import com.callarix.app.activity.RegisterActivity;
import com.callarix.app.activity.WebActivity;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.share.onekeyshare.OnekeyShare;
import com.callarix.util.CommonUtils;
import com.callarix.util.Logger;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.framework.utils.UIHandler;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment implements Handler.Callback,
        View.OnClickListener, PlatformActionListener {

    /**
     * Host activity cast in onAttach; it supplies the progress dialog, the step counter and the
     * entry type, and is set to null in onDetach, so it is null between detach and the next
     * attach.
     */
    RegisterActivity activity;

    EditText phoneInput, verifyCodeInput, passwordInput, password2Input;
    Button getVerifyButton, wxLoginButton, iLoginButton;
    Button protocolButton;

    /**
     * Holds the latest Weibo login request; each successful authorization overwrites it.
     */
    NetworkRequest sinaLoginRequest;

    // 供回调类调用
    static void openEditProfile(RegisterFragment fragment, HashMap map) {
        fragment.goToEditProfile(map);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (RegisterActivity) activity;

        smsObserver = new SmsObserver(this.activity, mainHandler);
        this.activity.getContentResolver().registerContentObserver(smsUri,
                true, smsObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Must mirror the registration in onAttach; otherwise the observer would keep calling
        // readVerifyCodeFromSms after activity has been set to null.
        activity.getContentResolver().unregisterContentObserver(smsObserver);

        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_reg_step1, null);

        bindViews(rootView);
        bindListeners();

        return rootView;
    }

    // viewBindingMethods
    private void bindViews(View root) {
        phoneInput = (EditText) root.findViewById(R.id.reg_et_inputPhone);
        verifyCodeInput = (EditText) root.findViewById(R.id.reg_et_inputVerify);
        passwordInput = (EditText) root.findViewById(R.id.reg_et_inputPwd);
        password2Input = (EditText) root.findViewById(R.id.reg_et_inputPwd2);

        getVerifyButton = (Button) root.findViewById(R.id.reg_btn_getVerify);
        wxLoginButton = (Button) root.findViewById(R.id.reg_btn_wxLogin);
        iLoginButton = (Button) root.findViewById(R.id.reg_btn_iLogin);
        protocolButton = (Button) root.findViewById(R.id.reg_btn_protocol);

        // Wraps the label in u tags so that Html.fromHtml renders it underlined.
        protocolButton.setText(Html.fromHtml("<u>"
                + getString(R.string.reg_protocol_btn) + "</u>"));
    }

    private void bindListeners() {
        getVerifyButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        iLoginButton.setOnClickListener(this);
        protocolButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
    }

    /**
     * Packs the Weibo profile map into a new Intent that replaces the host activity's intent.
     * SSO_LOGIN is added only when the Weibo client app is installed. It then increments
     * activity.step once per call before showing EditProfileFragment as step 2.
     */
    private void goToEditProfile(HashMap<String, Object> profile) {
        Intent intent = new Intent();
        intent.putExtra("profileMap", profile);
        if (OnekeyShare.isSinaWeiboInstall(getActivity())) {// sina_weibo sso
            intent.putExtra("SSO_LOGIN", true);
        }
        activity.setIntent(intent);
        activity.step++;
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        activity.showStep(editProfileFragment, 2);
    }

    final void goHome() {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(activity, HomeActivity.class);
        startActivity(i);
    }

    String pendingText = "";

    /** 当前是否可以发送验证码请求 */
    boolean canRequestCode = true;

    /***
     * sina weibo auth
     */
    private void loginWithSinaWeibo() {
        Platform platform = ShareSDK.getPlatform(
                com.sollanor.sharesdk.sina.weibo.SinaWeibo.NAME);
        // When the platform is not registered with ShareSDK, only a warning is logged and the
        // progress dialog is never shown.
        if (platform == null) {
            Logger.warn("RegisterFragment",
                    "doSinaWeiboLoginByShare..getPlatform == null");
            return;
        }

        activity.progressDialog.setMessage(R.string.load_login);
        activity.progressDialog.show();

        // The listener has to be set before showUser, because showUser(null) starts the request
        // for the signed-in user's profile and its outcome arrives only through onComplete,
        // onError or onCancel.
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    /***
     * sina.PlatformActionListener..onComplete
     */
    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res) {
        // The three platform callbacks only package their arguments: what is 1, 2 or 3 for
        // complete, error or cancel, arg1 carries the action and obj the result map or the
        // platform, and UIHandler passes the message to handleMessage on this fragment.
        Message msg = new Message();
        msg.what = 1;// Register_Login_Complate
        msg.arg1 = action;
        msg.obj = res;
        UIHandler.sendMessage(msg, this);
    }

    /***
     * sina.PlatformActionListener..onError
     */
    @Override
    public void onError(Platform platform, int action, Exception t) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /***
     * sina.PlatformActionListener..onCancel
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    // sina.PlatformActionListener..Invoke on handleMessage
    @Override
    public boolean handleMessage(Message msg) {
        // Case 1 leaves the progress dialog showing while the server login request runs; only
        // cases 2 and 3 dismiss the dialog opened in loginWithSinaWeibo.
        switch (msg.what) {
        case 1: {// 授权登录成功
            HashMap<String, Object> profileMap = (HashMap<String, Object>) msg.obj;

            SollanorProto.CSLoginSinaWeibo.Builder builder = SollanorProto.CSLoginSinaWeibo
                    .newBuilder();
            // Token and user id are read from the platform's stored authorization data, not from
            // the profile map; the map is handed on to SinaLoginCallback.
            builder.setToken(ShareSDK.getPlatform(SinaWeibo.NAME).getDb()
                    .getToken());
            builder.setUserId(ShareSDK.getPlatform(SinaWeibo.NAME).getDb()
                    .getUserId());
            SollanorProto.CSLoginSinaWeibo csLoginSinaWeibo = builder.build();
            sinaLoginRequest = ApiClient.loginSinaWeibo(activity, csLoginSinaWeibo,
                    new SinaLoginCallback(this, profileMap));

            NetworkManager.getInstance(activity).addRequest(sinaLoginRequest);
        }
            break;

        case 2: // "onError" in sina.PlatformActionListener.
            CommonUtils.showToast(activity, "新浪微博授权登陆失败");
            activity.progressDialog.dismiss();
            break;
        case 3: // "onCancel" in sina.PlatformActionListener.
            activity.progressDialog.dismiss();
            break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
        case R.id.reg_btn_getVerify:
            // Accepts an optional leading 0 followed by 11 digits whose first three fall in the
            // listed prefixes. For example, 13 then 8 then eight more digits passes, while a
            // number starting 154 fails because 15 excludes 4, and any number starting 16 fails
            // because 16 is not listed.
            String regex = "^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(CommonUtils.getText(phoneInput));
            boolean isPhone = matcher.matches();

            if (!isPhone) {
                CommonUtils.showToast(getActivity(), "请输入正确的 手机号");
                return;
            }

            // When canRequestCode is false, a valid number produces no request and no feedback.
            if (canRequestCode) {
                activity.progressDialog.setMessage("短信发送中...");
                activity.progressDialog.show();

                SollanorProto.CSGetSMSVerifyCode.Builder builder = SollanorProto.CSGetSMSVerifyCode
                        .newBuilder();
                builder.setPhone(CommonUtils.getText(phoneInput));
                SollanorProto.CSGetSMSVerifyCode csGetSMSVerifyCode = builder
                        .build();

                // Queued through requestManager, whereas the Weibo login goes through
                // NetworkManager directly; SendSMSCallback receives the result.
                requestManager.addRequest(ApiClient.getSmsVerifyCode(getActivity(),
                        csGetSMSVerifyCode, new SendSMSCallback(this)));
            }
            break;

        case R.id.reg_btn_wxLogin:
            loginWithSinaWeibo();
            break;

        case R.id.reg_btn_iLogin:
            i = new Intent(activity, LoginActivity.class);
            // entryType is forwarded unchanged from the host activity.
            i.putExtra("entryType", activity.entryType);
            startActivity(i);
            break;

        case R.id.reg_btn_protocol:
            i = new Intent(getActivity(), WebActivity.class);
            i.putExtra("url", CommonUtils.getProtocolUrl());
            startActivity(i);
            break;
        default:
            break;
        }
    }

    private SmsObserver smsObserver;
    /**
     * The observer watches this same URI that readVerifyCodeFromSms queries.
     */
    private Uri smsUri = Uri.parse("content://sms/");

    /**
     * The context argument is not used, only the handler. Any exception from readVerifyCodeFromSms
     * is discarded, so a failed query or a missing activity leaves the code field as it was.
     */
    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                readVerifyCodeFromSms();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads only received messages (type 1) dated within the last ten minutes, newest first, and
     * looks only at the first row. The first run of four digits in its body fills the code field;
     * for a body containing 582913 that is 5829. With no row, or no four-digit run, the field is
     * left unchanged. The cursor is closed in finally even when reading the body throws.
     */
    public void readVerifyCodeFromSms() {
        ContentResolver cr = getActivity().getContentResolver();
        // 设置搜索手机短信以body,address,person三个字段的形式取出
        String[] projection = new String[] { "body", "address", "person" };
        // 10分钟之前的时间
        long timeMillis = System.currentTimeMillis() - 10 * 60 * 1000;
        // 只读取最近10分钟内的短信
        String where = " type = 1 AND date >  " + timeMillis;
        Cursor cur = cr.query(smsUri, projection, where, null, "date desc");
        if (null == cur)
            return;
        try {
            if (cur.moveToNext()) {

                // 获得body字段信息
                String body = cur.getString(cur.getColumnIndex("body"));

                Pattern pattern = Pattern.compile("[0-9]{4}");
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    String adress = matcher.group().substring(0, 4);
                    verifyCodeInput.setText(adress);
                }
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Posts 51 messages to countdownHandler, with what counting down from 50 to 0, about one
     * second apart; an interrupt is only printed, and the loop continues with the next value.
     */
    class CountdownThread extends Thread {
        @Override
        public void run() {
            super.run();
            int time = 50;
            while (time >= 0) {
                countdownHandler.sendEmptyMessage(time);
                time--;

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so mainHandler exists before
     * onAttach hands it to SmsObserver.
     */
    public Handler mainHandler = new RegisterHandler(this);

    Handler countdownHandler = new CountdownHandler(this);
}
