/*
 * Builds and handles a Sina Weibo login call. Callers chain setUserId and setAccessToken, then
 * getRequestBody packs those two values into a CSLoginSinaWeibo message. buildRequestHeader sends
 * it as command 111 with user id -1 and the device GUID. On reply, refreshdb stores the returned
 * user id and account status in a local UserInfo record and passes id, token and level to
 * LoginHandler. deliverResponse passes the result on and then may show a login reward toast.
 */
package com.callarix.net.request.user;

import android.text.TextUtils;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

public class LoginSinaWeiboRequest extends PBRequest<SollanorProto.SCLoginSinaWeiboRet> {

	/**
	 * Both start as empty strings, so getRequestBody can reject an unset value with
	 * TextUtils.isEmpty.
	 */
	private String userId = "";
	private String accessToken = "";
	private int mGender = -1;
	private String nickName;

	public LoginSinaWeiboRequest(Response.Listener<SollanorProto.SCLoginSinaWeiboRet> listener) {
		super(SollanorProto.SCLoginSinaWeiboRet.getDefaultInstance(), listener);
	}

	public LoginSinaWeiboRequest setUserId(String userId) {
		this.userId = userId;
		return this;
	}
	
	public LoginSinaWeiboRequest setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		return this;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorProto.SCLoginSinaWeiboRet body) {
		// Reuses the stored record for this user id when one exists, so fields not set here keep
		// their saved values.
		UserInfo userInfo = UserInfo.loadByUserId(body.getUserId());
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		userInfo.userId = body.getUserId();
		// When the reply carries no account status, 1 is stored.
		userInfo.accStatus = body.hasAccStatus() ? body.getAccStatus() : 1;
		userInfo.save();
		LoginHandler.doRefreshdb(body.getUserId(), body.getToken(), body.getSlevel());
	}

	@Override
	protected void deliverResponse(int statusCode,
			SollanorProto.SCLoginSinaWeiboRet response) {
		super.deliverResponse(statusCode, response);
		// The toast shows only for status 0 and a level whose added score is above zero, and only
		// after super has delivered the result to the listener.
		if (statusCode == 0 && response != null && response.getSlevel() != null && response.getSlevel().getAddScore() > 0) {
			PublicUtil.showScoreToast(SollaNorApplication.App, R.string.login_rewards, response.getSlevel());
		}
	}

	@Override
	protected byte[] getRequestBody() {
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
			throw new RuntimeException("please set reset mobile params!");
		}
		SollanorProto.CSLoginSinaWeibo loginSinaWeibo = SollanorProto.CSLoginSinaWeibo
				.newBuilder().setUserId(userId).setAccessToken(accessToken).build();
		return loginSinaWeibo.toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(111)
				.setUserId(-1L)
				.setGuid(Profile.getGUID(SollaNorApplication.App));		
	}
}
