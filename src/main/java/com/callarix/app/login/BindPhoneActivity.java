/*
 * Lets the user attach a phone number and password to the current account. Each edit of the phone
 * field can trigger a server check that the number is not already registered. A button requests an
 * SMS code and then shows a countdown. The finish action validates the form and sends the bind
 * request. On success the flow routes by profile state to the home screen, profile editing or
 * interest selection. Leaving through back or the left action logs the user out. onDestroy
 * releases the SMS observer and any outstanding requests.
 */
package com.callarix.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.HomeActivity;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.UserInfoUtil;
import com.callarix.net.request.user.BindMobileRequest;
import com.callarix.net.request.user.CheckMobileNoRequest;
import com.callarix.net.request.user.GetSMSVerifyCodeRequest;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

/**bind phone to existing account
 * @类描述 绑定已有账号和手机号
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener ,TextWatcher{
    
    private GetSMSVerifyCodeRequest getSMSVerifyCodeRequest;

	/** 获取验证码 */
	private Button mGetVerifyBtn; 
	
	/** 手机号码 */
    private EditText mPhoneET;
    
    /** 验证码 */
    private EditText mVerifyCodeET;
    
    /** 密码 */
    private EditText mPwdET;
    
    /** 密码确认 */
    private EditText mComfirmPwdET;
    
    private BindMobileRequest bindMobileRequest;
    
    /** 检查手机号 是否已经注册 */
    private CheckMobileNoRequest requestCheckMobile;
    
    private GetUserInfoRequest requestGetUserInfo;
    
    /**
     * Created in onCreate with the verification-code field and kept so that it can be unregistered
     * in onDestroy.
     */
    private SmsObserver smsObserver;
    
    /**
     * The caller supplies the entry type. After a successful bind it decides whether HomeActivity
     * is started or this screen just finishes.
     */
    public static void Launch(Activity activity,String entryType) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("entryType", entryType);
        activity.startActivity(intent);
    }

    String entryType = "entry_splash";//声明界面的入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Overwrites the "entry_splash" default with the extra supplied by Launch.
        entryType = getIntent().getStringExtra("entryType");
        initActionBar(ActionBarStyle.LOGIN, R.drawable.ico_back_white, R.string.bind_phone_title, 0,R.string.action_finish);
        initView();
        smsObserver = new SmsObserver(this, mVerifyCodeET , new Handler());
        // Watches the SMS inbox URI and its descendants (second argument true). The observer
        // receives mVerifyCodeET and a Handler created here on the main thread.
        getContentResolver().registerContentObserver(SmsObserver.SMS_INBOX, true, smsObserver);
    }
    
    private void initView () {
        mPhoneET = (EditText) findViewById(R.id.bind_phone_et_inputPhone);
        mVerifyCodeET = (EditText) findViewById(R.id.bind_phone_et_inputVerify);
        mPwdET = (EditText) findViewById(R.id.bind_phone_et_inputPwd);
        mComfirmPwdET = (EditText) findViewById(R.id.bind_phone_et_inputPwd2);
        mGetVerifyBtn = (Button) findViewById(R.id.bind_phone_btn_getVerify);
        mGetVerifyBtn.setOnClickListener(this);
        mPhoneET.addTextChangedListener(this);
    }

    @Override
    public void onRightActionClick() {
        doBindPhone();
    }

    @Override
    public void onBackPressed() {
        // Routing back through onLeftActionClick means the hardware back key also logs the user
        // out, not just closes the screen.
        onLeftActionClick();
    }

    @Override
    public void onLeftActionClick() {
        super.onLeftActionClick();       
        // 清除用户状态，删除登录信息,保证用户这时候的状态是logout状态
        SollaNorApplication.logout();        
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer and cancels each request that was created. The null checks
        // cover requests that were never started.
        super.onDestroy();
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        if (requestCheckMobile != null) {
            requestCheckMobile.cancel();
        }
        if (getSMSVerifyCodeRequest != null) {
            getSMSVerifyCodeRequest.cancel();
        }
        if (bindMobileRequest != null) {
            bindMobileRequest.cancel();
        }
        if (requestGetUserInfo != null) {
            requestGetUserInfo.cancel();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.bind_phone_btn_getVerify:
	        doGetVerifyCode();
	        break;
            default:
                break;
		}
	}
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 注册检查
        final String mobileNo = PublicUtil.getViewStr(mPhoneET);
        // The pattern allows an optional leading 0, then a 13x, 15x (not 154), 17[678], 18x or
        // 14[57] prefix and eight more digits, so 11 digits in all. For example, 13812345678
        // matches but the 10-digit 1381234567 does not, so no check is sent while typing is
        // incomplete.
        if (mobileNo.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
            requestCheckMobile = new CheckMobileNoRequest(
                    this, new Response.Listener<SollanorProto.SCCheckMobileNoRet>() {
                
                @Override
                public void onResponse(int errorCode, SollanorProto.SCCheckMobileNoRet response) {
                    // Only a successful check that reports the number as registered causes a
                    // reaction. Errors and unregistered numbers produce nothing.
                    if (errorCode == 0 && response.getIsRegisted()) {
                        PublicUtil.showToast(getApplicationContext(),
                                R.string.reg_checkPhoneHas_err);
                        Editable e = mPhoneET.getText();
                        // Places the cursor at the end of the checked number. The position is
                        // clamped to the current length because the text may have changed before
                        // the response arrived.
                        Selection.setSelection((Spannable)e, Math.min(mobileNo.length(), e.length()));
                    }
                }
            });
            
            requestCheckMobile.setMobileNo(mobileNo);
            // Each edit that yields a valid number sends a new check. The field is overwritten
            // each time, so onDestroy cancels only the latest one.
            SollaNorApplication.getRequestQueue().add(requestCheckMobile);
        }
    }
    
	private void doGetVerifyCode(){
		// The button is disabled before validation so repeated taps cannot send duplicate
		// requests. Every failure path below re-enables it, and on success CountDownThread
		// re-enables it when its count reaches zero.
		mGetVerifyBtn.setClickable(false);
		String Phone = PublicUtil.getViewStr(mPhoneET);
		if(Phone.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")){
		    getLoadingDialog().setMsg(R.string.sms_sending);
		    getLoadingDialog().show();
		    getSMSVerifyCodeRequest = new GetSMSVerifyCodeRequest(this, 	      
					new Response.Listener<Object>() {
						@Override
						public void onResponse(int errorCode, Object t) {
						    getLoadingDialog().cancel();
						    if(errorCode == 0){
								PublicUtil.showToast(BindPhoneActivity.this, R.string.verify_sms_has_send);
								// Started with DEFAULT_TIME, which is 50, so the button shows a
								// countdown from 50 and stays unclickable until the count ends.
								new CountDownThread(CountDownThread.DEFAULT_TIME, mGetVerifyBtn).start();
							}else{
								PublicUtil.showToast(BindPhoneActivity.this, R.string.verify_sms_send_fail);
								mGetVerifyBtn.setClickable(true);
							}
						}
					}, 
					
					new Response.ErrorListener() {
						@Override
						public void onError(SollaNorError error) {
							getLoadingDialog().cancel();
							mGetVerifyBtn.setClickable(true);
						}
					});
		    getSMSVerifyCodeRequest.setMobileNo(Phone);
		    SollaNorApplication.getRequestQueue().add(getSMSVerifyCodeRequest); 						
		}else{
			PublicUtil.showToast(this, R.string.please_input_correct_phone_number);
			mGetVerifyBtn.setClickable(true);
		}	
	}
	
    /**
     * 绑定手机号
     */
    private void doBindPhone() {
        String phone = PublicUtil.getViewStr(mPhoneET);
        String pwd = PublicUtil.getViewStr(mPwdET);
        String confirmPwd = PublicUtil.getViewStr(mComfirmPwdET);
        String verifyCode = PublicUtil.getViewStr(mVerifyCodeET);
        // verifyInput already shows a toast for the first failing check, so this method only
        // stops.
        if (!verifyInput(phone, pwd, confirmPwd, verifyCode)) {
            return;
        }
        getLoadingDialog().show();
        bindMobileRequest = new BindMobileRequest(
                new Response.Listener<SollanorProto.SCBindMobileRet>() {

                    @Override
                    public void onResponse(int errorCode, SollanorProto.SCBindMobileRet response) {
                        if (errorCode == 0) {
                            // Success branches on whether the returned user id exists in the local
                            // database. If it does not, the profile is fetched first; otherwise
                            // the home routing happens directly.
                            if(!UserInfoUtil.hasUserInfoInDB(response.getUserId())){
                                //用户手机登录后无个人信息
                                pullUserInfo(response.getUserId());
                            } else {
                                // 用户绑定成功，进入主页
                                startHomeActivity();
                            }
                        } else {
                            int msgId = R.string.tip_bind_phole_error;
                            // Two error codes get specific messages: 103 maps to
                            // reg_checkPhoneHas_err and 101 to reg_inputVerify_err. Any other code
                            // keeps the generic bind error and is logged.
                            if (errorCode == 103) {
                                msgId = R.string.reg_checkPhoneHas_err;
                            } else if(errorCode == 101){
                                msgId = R.string.reg_inputVerify_err;
                            } else {
                                LogUtil.w(TAG, "绑定手机号失败: errorCode = " + errorCode);
                            }
                            getLoadingDialog().cancel();
                            PublicUtil.showToast(BindPhoneActivity.this, msgId);
                        }
                    }
                });
        // 设置请求内容
        bindMobileRequest.setMobileNo(phone).setPwd(pwd).setVerifyCode(verifyCode);

        // 将请求add到请求队列中
        SollaNorApplication.getRequestQueue().add(bindMobileRequest);
    }
    
    /**
     * 校验用户填写信息
     * 
     * @param phone 电话
     * @param pwd 密码
     * @param confirmPwd 确认密码
     * @param verifyCode 验证码
     */
    private boolean verifyInput(String phone, String pwd, String confirmPwd, String verifyCode) {
        // Checks run in order and stop at the first failure: empty phone, phone format (the same
        // pattern as above), empty code, a password of 6 to 18 ASCII letters or digits, then the
        // confirmation match. For example, "abc12" fails the length rule and "abc 123" fails on
        // the space.
        if (TextUtils.isEmpty(phone)) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPhone_hint));
            return false;
        }
        if (!phone.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPhone_err));
            return false;
        }
        if (verifyCode.length() == 0) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputVerify_hint));
            return false;
        }
        if (!pwd.matches("^[A-Za-z0-9]{6,18}$")) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPwd_err));
            return false;
        }
        // The comparison is exact and case-sensitive, so "Abc123" and "abc123" do not match.
        if (!pwd.equals(confirmPwd)) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPwd2_error));
            return false;
        }
        return true;
    }

    private void pullUserInfo(long userId) {
        requestGetUserInfo = new GetUserInfoRequest(this, new Response.Listener<SollanorProto.SCGetUserInfoRet>() {
            @Override
            public void onResponse(int errorCode, SollanorProto.SCGetUserInfoRet t) {
                if (errorCode == 0 && t != null) {
                    // A missing nickname or gender takes priority and leads to profile editing.
                    // Interests are checked only when both are present.
                    if(UserInfoUtil.isUserNickNameEmpty(t.getBaseInfo()) 
                            || UserInfoUtil.isUserGenderEmpty(t.getBaseInfo())){//需要完善个人性别、昵称资料
                        startRegistActivity();
                    }else{
                        if(UserInfoUtil.isUserInterestListEmpty(t.getBaseInfo())){
                            //没有选择兴趣，去选择兴趣 
                            startSelectLabelsActivity(t.getBaseInfo());
                        }else{
                            startHomeActivity();
                        }
                    }                     
                } else {
                    // On failure the loading dialog is dismissed here because no screen change
                    // follows in this branch.
                    getLoadingDialog().cancel();
                    PublicUtil.showToast(BindPhoneActivity.this, R.string.err_dont_get_user_info);
                }
            }
        });
        requestGetUserInfo.setUserId(userId);
        SollaNorApplication.getRequestQueue().add(requestGetUserInfo);
    }

    /**
     * 跳转到主页
     */
    private void startHomeActivity(){   
        // The event is posted before either navigation branch, so subscribers receive it whether
        // or not HomeActivity is started.
        EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.EventType.login));
        // Only the splash entry starts HomeActivity. Any other entry type just finishes, returning
        // to the activity that launched this screen.
        if(entryType.equals("entry_splash")){
            Intent i = new Intent(BindPhoneActivity.this, HomeActivity.class);
            startActivity(i);
            finish();
        }else{
            finish();
        }
    }
    
    private void startRegistActivity(){
        Intent i = new Intent(BindPhoneActivity.this, EditProfileActivity.class);
        // Forwards entryType so the profile screen receives the same entry value.
        i.putExtra("entryType", entryType);
        startActivity(i);
        finish();
    }
    
    protected void startSelectLabelsActivity(SollanorProto.BaseUserInfo userInfo) {
        // Passes the existing profile fields, entryType and a false flag to label selection, then
        // finishes this screen.
        SelectLabelsActivity.startSelectLabelsActivity(this, userInfo.getGender(),
        		userInfo.getNickName(), userInfo.getPicUrl(), userInfo.getHometown(),
        		userInfo.getResidence(), entryType, false);
        finish();
    }	 
}
