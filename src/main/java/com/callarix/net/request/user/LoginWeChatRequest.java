/*
 * Sends a WeChat login as command 107 with user id -1 and the device GUID. The openid and WeChat
 * token are required. Gender, nickname, head picture URL and residence are optional and go into
 * the CSLoginWechat body only when set. On reply, refreshdb merges the returned user id, nickname
 * and account status, plus the local gender, into the stored UserInfo. It then passes id, token
 * and level to LoginHandler. deliverResponse shows a reward toast when the login added score.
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

public class LoginWeChatRequest extends PBRequest<SollanorProto.SCLoginWechatRet> {

	private String WeChatToken;
	private String openid;
	/**
	 * -1 means no gender was set, and gender is then left out of both the request and the saved
	 * record.
	 */
	private int mGender = -1;
	private String nickName;
	private String hPicUrl;
	private String residence;

	public LoginWeChatRequest(Response.Listener<SollanorProto.SCLoginWechatRet> listener) {
		super(SollanorProto.SCLoginWechatRet.getDefaultInstance(), listener);
	}

	public void setWeChatToken(String WeChatToken) {
		this.WeChatToken = WeChatToken;
	}

	public void setOpenId(String openid) {
		this.openid = openid;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setHeadPicUrl(String PicUrl){
		this.hPicUrl=PicUrl;
	}
	public void setResidence(String residence){
		this.residence=residence;
	}
	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorProto.SCLoginWechatRet body) {
		UserInfo userInfo = UserInfo.loadByUserId(body.getUserId());
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		if (mGender != -1) {
			userInfo.gender = mGender;
		}
		// The server's nickname wins; otherwise the one set on this request is used, which may be
		// null.
		userInfo.nickname = body.hasNickname() ? body.getNickname() : nickName;
		userInfo.userId = body.getUserId();
		userInfo.accStatus = body.hasAccStatus() ? body.getAccStatus() : 1;
		userInfo.save();
		LoginHandler.doRefreshdb(body.getUserId(), body.getToken(), body.getSlevel());
	}

	@Override
	protected void deliverResponse(int statusCode,
			SollanorProto.SCLoginWechatRet response) {
		super.deliverResponse(statusCode, response);
		if (statusCode == 0 && response != null && response.getSlevel() != null && response.getSlevel().getAddScore() > 0) {
			PublicUtil.showScoreToast(SollaNorApplication.App, R.string.login_rewards, response.getSlevel());
		}
	}

	@Override
	protected byte[] getRequestBody() {
		// Both fields start as null, so an unset openid or token makes this throw before any body
		// is built.
		if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(WeChatToken)) {
			throw new RuntimeException("please set login params!");
		}
		SollanorProto.CSLoginWechat.Builder builder = 
				SollanorProto.CSLoginWechat.newBuilder().setOpenid(openid).setWeChatToken(WeChatToken);
		if (mGender != -1) {
			builder.setGender(mGender);
		}
		// TextUtils.isEmpty treats empty strings like null, so an empty optional value is left
		// out.
		if (!TextUtils.isEmpty(nickName)) {
			builder.setNickName(nickName);
		}
		if (!TextUtils.isEmpty(hPicUrl)) {
			builder.setHPicUrl(hPicUrl);
		}
		if(!TextUtils.isEmpty(residence)){
			builder.setResidence(residence);
		}
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(107)
				.setUserId(-1L)
				.setGuid(Profile.getGUID(SollaNorApplication.App));		
	}
}
