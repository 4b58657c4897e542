/*
 * Logs in with a mobile number and password under command 106, with user id -1 in the header.
 * getRequestBody sends the password as hex MD5. On a response, refreshdb runs the full
 * LoginHandler.doRefreshdb path and records the number locally. deliverResponse then passes the
 * result on and afterwards either shows a score toast or logs the failure.
 */
package com.callarix.net.request.user;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.config.Profile;
import com.callarix.model.DBUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;

public class LoginMobileRequest extends PBRequest<SollanorProto.SCLoginMobileRet> {
    /**
     * Both fields must be set before queuing; a null or empty value makes encoding throw.
     */
    private String mobileNo;
    private String pwd;
    private final Context mContext;

    public LoginMobileRequest(Context context, Response.Listener<SollanorProto.SCLoginMobileRet> listener) {
        super(SollanorProto.SCLoginMobileRet.getDefaultInstance(), listener);
        this.mContext = context.getApplicationContext();
    }

    public LoginMobileRequest setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        return this;
    }

    public LoginMobileRequest setPassword(String pwd) {
        this.pwd = pwd;
        return this;
    }

    @Override
    protected void refreshdb(int status, SollanorMessage.MsgHeader header, SollanorProto.SCLoginMobileRet output) {
        // The score level is passed on so that doExtra can update the user's score.
        LoginHandler.doRefreshdb(output.getUserId(), output.getToken(),output.getSlevel());
        DBUtils.updateUserMobileNo(output.getUserId(), mobileNo);
    }

    @Override
    protected void deliverResponse(int status, SollanorProto.SCLoginMobileRet output) {
        // The listener is called before the toast or the log line, so it sees the result first.
        super.deliverResponse(status, output);
        if(status == 0){
            // The toast appears only for status 0 with a score level whose added score is above 0.
            // For example, an addScore of 5 shows it and 0 does not.
            if (output != null && output.getSlevel() != null
                    && output.getSlevel().getAddScore() > 0) {
                PublicUtil.showScoreToast(mContext, R.string.login_rewards, output.getSlevel());
            }
        }else{
            // A failure only writes a warning log; no toast is shown here.
            LogUtil.w("Login", "手机号登录失败：error = " + status);
        }

    }

    @Override
    protected byte[] getRequestBody() {
        if (TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(pwd)) {
            throw new RuntimeException("please set login params!");
        }
        // Uses the same hashing as the bind request, so both send the password in the same form.
        String newPwd = HexUtil.byte2HexStr(MD5Util.StringToMD5(pwd));
        return SollanorProto.CSLoginMobile.newBuilder().setMobileNo(mobileNo).setPassword(newPwd).build()
                .toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        // No token is set, unlike the requests sent on behalf of a logged-in user.
        builder.setCmdId(106)
                .setUserId(-1L)
                .setGuid(Profile.getGUID(mContext));
    }
}
