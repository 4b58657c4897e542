/*
 * First step of password recovery, where the user proves ownership of a phone number with an SMS
 * code. Tapping the get-code button checks the number and, when no countdown is running, asks the
 * server to send a code; a successful reply starts a 60-second countdown that locks the button
 * through the handler. A content observer on the SMS provider fills the code field from the newest
 * recent inbox message. onShare checks the code with the server and, on success, opens
 * ModifyPwdActivity with the phone number and closes this screen.
 */
package com.callarix.app.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.app.widget.LoadingDialog;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.network.NetworkResponseListener;
import com.callarix.pb.SollanorProto.CSCheckSMSVerifyCode;
import com.callarix.pb.SollanorProto.CSCheckSMSVerifyCodeResp;
import com.callarix.pb.SollanorProto.CSGetSMSVerifyCode;
import com.callarix.pb.SollanorProto.CSGetSMSVerifyCodeResp;
import com.callarix.util.CommonUtils;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码
 * 
 */
public class FindPwdActivity extends BaseActivity implements
        View.OnClickListener, ActivityCallbacks {
    EditText phoneInput;
    EditText codeInput;
    Button getCodeButton;
    LoadingDialog loadingDialog;
    /**
     * Set to false by the first countdown tick and back to true when the count reaches 0; it is
     * checked before a new code request is sent.
     */
    boolean canGetCode = true;
    private SmsObserver smsObserver;
    /**
     * Observed with descendants, so any change under this URI triggers readSmsCode.
     */
    private Uri smsUri = Uri.parse("content://sms/");
    NetworkRequest verifyRequest;
    NetworkRequest sendCodeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_findpwd);
        super.onCreate(savedInstanceState);
        initWindow();
        setActionBar(ActionBarStyle.LOGIN, R.drawable.back_icon,
                R.string.findPwd_tilte, 0, R.string.action_next);
        smsObserver = new SmsObserver(this, new Handler());
        // Registered here and unregistered in onDestroy, so the observer lives as long as the
        // activity.
        getContentResolver().registerContentObserver(smsUri, true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    public void onShare() {
        final String phone = CommonUtils.getInputText(phoneInput);
        String code = CommonUtils.getInputText(codeInput);

        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(this, R.string.toast_errPhoneEmpty2);
            return;
        }
       // Accepts an optional leading 0 followed by an 11-digit mobile number whose opening digits
       // are in the listed prefixes. For example, 13912345678 passes but 12912345678 fails.
       if(!phone.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")){
           CommonUtils.showToast(this, R.string.findPwd_phone_err);
            return;
       }
       if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(this, R.string.reg_inputVerify_hint);
            return;
        }
        
        // loadingDialog is created in initViews, which must have run before this.
        loadingDialog.setMessage(R.string.load_velify);
        loadingDialog.show();

        CSCheckSMSVerifyCode.Builder builder = CSCheckSMSVerifyCode
                .newBuilder();
        builder.setPhone(phone);
        builder.setCode(code);

        verifyRequest = ApiClient.createRequest(this,builder.build(),
                new NetworkResponseListener() {

                    @Override
                    public void onResponse(Object data) {
                        loadingDialog.dismiss();

                        CSCheckSMSVerifyCodeResp csResp = (CSCheckSMSVerifyCodeResp) data;

                        if (csResp == null) {
                            CommonUtils.showToast(FindPwdActivity.this, getString(R.string.network_error));
                            return;
                        }

                        if (csResp.getCode() != 0) {
                            CommonUtils.showToast(FindPwdActivity.this, csResp.getMsg());
                            return;
                        }

                        //下一步
                        Intent intent = new Intent(FindPwdActivity.this,
                                ModifyPwdActivity.class);
                        // The verified number is passed on under "phone".
                        intent.putExtra("phone", phone);
                        FindPwdActivity.this.startActivity(intent);
                        // Finishing here removes this step, so going back from the next screen
                        // does not return to it.
                        FindPwdActivity.this.finish();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        CommonUtils.showToast(FindPwdActivity.this, getString(R.string.network_error));
                        return;
                    }

                });

        NetworkManager.getInstance(this).addRequest(verifyRequest);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this);
        phoneInput = (EditText)findViewById(R.id.findPwd_et_phone);
        codeInput = (EditText)findViewById(R.id.findPwd_et_inputVerify);
        getCodeButton = (Button)findViewById(R.id.findPwd_btn_getVerify);

    }

    @Override
    public void bindListeners() {
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.findPwd_btn_getVerify:
            String phone = CommonUtils.getInputText(phoneInput);
            // Same pattern as in onShare; numbers it rejects never reach a code request.
            if(!phone.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")){
                CommonUtils.showToast(FindPwdActivity.this, R.string.findPwd_phone_err);
                return;
            }
            // Taps made while a countdown is running do nothing.
            if (canGetCode) {
                loadingDialog.setMessage("短信发送中...");
                loadingDialog.show();

                CSGetSMSVerifyCode.Builder builder = CSGetSMSVerifyCode
                        .newBuilder();
                builder.setPhone(CommonUtils.getInputText(phoneInput));

                sendCodeRequest = ApiClient.createRequest(this,builder.build(),
                        new NetworkResponseListener() {

                            @Override
                            public void onResponse(Object data) {
                                loadingDialog.dismiss();

                                CSGetSMSVerifyCodeResp csResp = (CSGetSMSVerifyCodeResp) data;

                                if (csResp == null) {
                                    CommonUtils.showToast(FindPwdActivity.this, getString(R.string.network_error));
                                    return;
                                }

                                if (csResp.getCode() != 0) {
                                    CommonUtils.showToast(FindPwdActivity.this, csResp.getMsg());
                                    return;
                                }

                                // 时间倒数
                                new CountdownThread().start();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loadingDialog.dismiss();
                                CommonUtils.showToast(FindPwdActivity.this, getString(R.string.network_error));
                                return;
                            }

                        });

                NetworkManager.getInstance(this).addRequest(sendCodeRequest);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both pending requests are cancelled whenever the screen stops, not only when it is
        // destroyed.
        NetworkManager.getInstance(this).cancelRequest(verifyRequest);
        NetworkManager.getInstance(this).cancelRequest(sendCodeRequest);
    }

    /**
     * Sends 61 messages, counting down from 60 to 0, one second apart, so the button is locked for
     * about 60 seconds. An interrupt only cuts one wait short, and the loop continues.
     */
    class CountdownThread extends Thread {

        @Override
        public void run() {
            super.run();
            for (int i = 60; i >= 0; i--) {
                handler.sendEmptyMessage(i);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ticks are posted to this handler so the button is changed on the thread that created the
     * activity, not on the countdown thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // msg.what is the number of seconds left: 45 shows "45s" on a disabled button, and 0
            // restores the label and colour.
            if (msg.what != 0) {
                getCodeButton.setEnabled(false);
                getCodeButton.setText(msg.what + "s");
                getCodeButton
                        .setTextColor(FindPwdActivity.this
                                .getResources()
                                .getColor(R.color.third_level_statistical_informaiton));

                canGetCode = false;
            } else {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.reg_getVerify_text);
                getCodeButton
                        .setTextColor(FindPwdActivity.this.getResources()
                                .getColor(R.color.viewfinder_mask));

                canGetCode = true;
            }
        }
    };
    
    /**
     * Reads at most one message: the newest received SMS (type 1) from the last ten minutes, which
     * is 10 times 60 times 1000 milliseconds.
     */
    public void readSmsCode(){
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { "body","address","person" };

        // 读取最近十分钟内的短信
        String where = " type = 1 AND date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        // Sorting by "date desc" puts the newest message first, so a single moveToNext reads only
        // that one.
        Cursor cur = cr.query(smsUri, projection, where, null, "date desc");

        // A null cursor ends the lookup without touching the input.
        if (null == cur)
            return;

        if (cur.moveToNext()) {
            String body = cur.getString(cur.getColumnIndex("body"));
            // Takes the first run of four digits anywhere in the body, so a longer number still
            // gives its first four digits; a body containing 482913 fills in 4829.
            Pattern p = Pattern.compile("[0-9]{4}");
            Matcher m = p.matcher(body);
            if(m.find()){
                String code = m.group().substring(0, 4);
                codeInput.setText(code);
            }
            
        }
        cur.close();
    }
    
    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        /**
         * Fires for any change under the SMS URI, not only for new codes, and rereads the newest
         * recent message each time.
         */
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            readSmsCode();
        }
    }

}
