/*
 * Resets a forgotten mobile password using the phone number, a sid and the new password. It is
 * sent as command 105 with the saved user id, token and GUID. The new password goes out as the hex
 * text of its MD5 digest. refreshdb stores the returned user id and token under a lock on
 * Profile.class, and any error shows a fixed failure toast.
 */
package com.callarix.net.request.user;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

/**
 *重置找回手机密码
 */
public class ResetMobilePassRequest extends PBRequest<SollanorProto.SCResetMobilePassRet> {

	/**
	 * Application context, used both for the header values and for the error toast.
	 */
	private final Context mContext;
	
	private String mobileNo = "";
	private String sid = "";
	private String pwd = "";
	
	public ResetMobilePassRequest(Context context, Response.Listener<SollanorProto.SCResetMobilePassRet> listener) {
		super(SollanorProto.SCResetMobilePassRet.getDefaultInstance(), listener);
		mContext = context.getApplicationContext();
	}

	public ResetMobilePassRequest setMobileNo(String mobile) {
		this.mobileNo = mobile;
		return this;
	}
	
	public ResetMobilePassRequest setSid(String sid) {
		this.sid = sid;
		return this;
	}
	
	public ResetMobilePassRequest setPwd(String pwd) {
		this.pwd = pwd;
		return this;
	}
	
	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header,
			SollanorProto.SCResetMobilePassRet body) {
		super.refreshdb(statusCode, header, body);
		// Locking on Profile.class keeps this id and token update from interleaving with other
		// code that locks the same class.
		synchronized (Profile.class) {
			LoginHandler.refreshToken(body.getUserId(), body.getToken());
		}
	}
	
	@Override
	public void deliverError(SollaNorError error) {
		// super.deliverError is not called, so this toast is the only report of the failure.
		PublicUtil.showToast(mContext, R.string.findPwd_t_fail);
	}
	
	@Override
	protected byte[] getRequestBody() {
		// The fields default to empty strings, so an unset value is caught here and throws.
		if (TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(sid) || TextUtils.isEmpty(pwd)) {
			throw new RuntimeException("please set reset mobile params!");
		}
		String newPwd = HexUtil.byte2HexStr(MD5Util.StringToMD5(pwd));
		SollanorProto.CSResetMobilePass regMobile =  SollanorProto.CSResetMobilePass.newBuilder()
				.setMobileNo(mobileNo)
				.setSid(sid)
				.setPassword(newPwd)
				.build();
		return regMobile.toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(105)
			   .setUserId(Profile.getUserId(mContext))
			   .setToken(Profile.getToken())
			   .setGuid(Profile.getGUID(mContext));		
	}
}
