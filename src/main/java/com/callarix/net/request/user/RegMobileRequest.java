/*
 * Registers a mobile account as command 102 with the phone number, verification code and password,
 * using user id -1 and NoRetryPolicy. The password is sent as the hex text of its MD5 digest.
 * After a reply, refreshdb passes the new user id and token to LoginHandler with no level.
 * deliverResponse runs the listener, counts a success in ReportStatTool and reports the result as
 * a custom key-value event to Tencent stats.
 */
package com.callarix.net.request.user;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.tencent.stat.StatServiceImpl;
import com.tencent.stat.StatSpecifyReportedInfo;

import java.util.Properties;

public class RegMobileRequest extends PBRequest<SollanorProto.SCRegMobileRet> {
	
	private final Context mContext;
	
	private String mobileNo = null;
	private String verifyCode = null;
	private String pwd = null;
	
	public RegMobileRequest(Context context, Response.Listener<SollanorProto.SCRegMobileRet> listener) {
		super(SollanorProto.SCRegMobileRet.getDefaultInstance(), listener);
		// Keeps the application context rather than the one passed in, since it is still used
		// after the reply arrives.
		mContext = context.getApplicationContext();
		
		setRetryPolicy(new NoRetryPolicy());
	}

	public RegMobileRequest setMobileNo(String mobile) {
		this.mobileNo = mobile;
		return this;
	}
	
	public RegMobileRequest setVerifyCode(String verCode) {
		this.verifyCode = verCode;
		return this;
	}
	
	public RegMobileRequest setPwd(String pwd) {
		this.pwd = pwd;
		return this;
	}
	
	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header,
			SollanorProto.SCRegMobileRet body) {
		LoginHandler.doRefreshdb(body.getUserId(), body.getToken(), null);
	}
	
	@Override
	protected void deliverResponse(int statusCode,
			SollanorProto.SCRegMobileRet response) {
		super.deliverResponse(statusCode, response);
		if (statusCode == 0) {
			ReportStatTool.getInstance(mContext).addReportStat(26);
		}
		 // reg_result is set for every status, so failed registrations are reported as well as
		 // successful ones.
		 Properties prop = new Properties();
		 if (statusCode == 0) {
			 prop.setProperty("reg_result", "成功");
		} else {
			prop.setProperty("reg_result","失败");
		}
		 
		 //调用trackCustomKVEvent上报注册结果，并立即发送
		 StatSpecifyReportedInfo importantImmediatelyData = new StatSpecifyReportedInfo();
		 // The event is marked important and to be sent at once, and flushDataToDB then writes the
		 // pending stats.
		 importantImmediatelyData.setImportant(true);
		 importantImmediatelyData.setSendImmediately(true);
		 StatServiceImpl.trackCustomKVEvent(mContext, "action_register", prop, importantImmediatelyData);
		 StatServiceImpl.flushDataToDB(mContext);
	}
	
	@Override
	protected byte[] getRequestBody() {
		// All three fields start as null; if any one is missing or empty, this throws instead of
		// building the body.
		if (TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(pwd)) {
			throw new RuntimeException("please set register params!");
		}
		String newPwd = HexUtil.byte2HexStr(MD5Util.StringToMD5(pwd));
		SollanorProto.CSRegMobile regMobile =  SollanorProto.CSRegMobile.newBuilder()
				.setMobileNo(mobileNo)
				.setPassword(newPwd)
				.setVerifyCode(verifyCode)
				.build();
		return regMobile.toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(102)
			   .setUserId(-1L)
			   .setGuid(Profile.getGUID(mContext));		
	}
}
