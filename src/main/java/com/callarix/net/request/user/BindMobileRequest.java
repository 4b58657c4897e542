/*
 * Builds the request that binds a mobile number and password to the logged-in user, sent as a
 * protobuf body under header command 116. Callers chain setMobileNo, setPwd and setVerifyCode
 * before the request is queued, and getRequestBody checks and encodes them. On a response,
 * refreshdb stores the returned user id and token through LoginHandler and records the bound
 * number in the local database.
 */
package com.callarix.net.request.user;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.DBUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class BindMobileRequest extends PBRequest<SollanorProto.SCBindMobileRet> {
    /**
     * Read once from Profile at construction, so the body and the header carry the same id even if
     * the profile changes before sending.
     */
    private final long userId;
    private String mobileNo;
    private String pwd;
    private String verifyCode;

    public BindMobileRequest(Response.Listener<SollanorProto.SCBindMobileRet> listener) {
        this(listener, null);
    }

    public BindMobileRequest(Response.Listener<SollanorProto.SCBindMobileRet> listener,
            Response.ErrorListener errorListener) {
        super(SollanorProto.SCBindMobileRet.getDefaultInstance(), listener, errorListener);
        userId = Profile.getUserId(SollaNorApplication.App);
    }

    public BindMobileRequest setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        return this;
    }

    public BindMobileRequest setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    public BindMobileRequest setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        // All three values are required; any of them null or empty throws at encoding time rather
        // than sending an incomplete message.
        if (TextUtils.isEmpty(mobileNo)
                || TextUtils.isEmpty(pwd)
                || TextUtils.isEmpty(verifyCode)) {
            throw new RuntimeException("Bind mobile : parameter error !");
        }
        // The password is sent as the hex string of its MD5 digest, the same form
        // LoginMobileRequest uses.
        String newPwd = HexUtil.byte2HexStr(MD5Util.StringToMD5(pwd));
        return SollanorProto.CSBindMobile.newBuilder().setMobileNo(mobileNo).setPassword(newPwd).setUserId(userId)
                .setVerifyCode(verifyCode).build().toByteArray();
    }

    @Override
    protected void refreshdb(int code, SollanorMessage.MsgHeader header, SollanorProto.SCBindMobileRet output) {
        // doExtra gets a null score level, and doRefreshdb is not used, so no follow-relation
        // update request is sent here.
        LoginHandler.refreshToken(output.getUserId(), output.getToken());
        LoginHandler.doExtra(output.getUserId(), null);
        // The number comes from this request's own field, not from the response.
        DBUtils.updateUserMobileNo(output.getUserId(), mobileNo);
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(116)
        		.setGuid(Profile.getGUID(SollaNorApplication.App))
        		.setUserId(userId)
        		.setToken(Profile.getToken());
    }
}
