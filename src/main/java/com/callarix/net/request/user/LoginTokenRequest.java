/*
 * Runs a token login that reuses the saved user id, token and GUID, sent as command 110 with no
 * body at IMMEDIATE priority. parseNetworkResponse acts on the status before delivery. On 0 it
 * stores the new token and level through LoginHandler, and on certain failure codes it logs the
 * profile out and posts a ReLoginEvent. deliverResponse then runs the shared static listener. On
 * success it also re-queues any follow request given to the second constructor, so a call that
 * waited on a fresh login can run again.
 */
package com.callarix.net.request.user;

import android.content.Intent;
import android.os.Handler;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.SplashActivity;
import com.callarix.config.Profile;
import com.callarix.event.ReLoginEvent;
import com.callarix.model.UserInfoUtil;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.ParseError;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

public class LoginTokenRequest extends
		PBRequest<SollanorProto.SCLoginTokenRet> {
	/**
	 * Request to put back on the queue after a successful login; it stays null when the
	 * no-argument constructor is used.
	 */
	protected Request<?> mFollowRequest = null;

	/**
	 * Shared by every instance; on status 0 it reads the user id and schedules the reward toast.
	 */
	private static Response.Listener<SollanorProto.SCLoginTokenRet> mListener = new Response.Listener<SollanorProto.SCLoginTokenRet>() {
		@Override
		public void onResponse(int statusCode, SollanorProto.SCLoginTokenRet response) {
			if (statusCode == 0) {
				Profile.getUserId(SollaNorApplication.App);
				showScoreToast(response);
			}
		}
	};

	public LoginTokenRequest() {
		super(SollanorProto.SCLoginTokenRet
				.getDefaultInstance(), mListener);
		// The retry policy comes from getRetryPolicy with the application context rather than
		// staying at the default.
		setRetryPolicy(getRetryPolicy(SollaNorApplication.App));
		//非常重要的请求,登录请求
		setPriority(Request.Priority.IMMEDIATE);		
	}

	public LoginTokenRequest(Request<?> followRequest) {
		this();
		this.mFollowRequest = followRequest;
	}

	private static void showScoreToast(final SollanorProto.SCLoginTokenRet response) {
		if (response != null && response.getSlevel() != null
				&& response.getSlevel().getAddScore() > 0) {
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one; the toast fires 2000 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					PublicUtil.showScoreToast(SollaNorApplication.App, R.string.login_rewards, response.getSlevel());
				}
			}, 2000);
		}
	}

	/**
	 * Fetches the user's info. A null reply or incomplete base info logs out and opens
	 * SplashActivity, while a non-zero status only shows the reward toast.
	 */
	private static void pullUserInfo(long userId, final SollanorProto.SCLoginTokenRet tokenResponse) {
		GetUserInfoRequest requestGetUserInfo = new GetUserInfoRequest(
				SollaNorApplication.App, new Response.Listener<SollanorProto.SCGetUserInfoRet>() {

					@Override
					public void onResponse(int statusCode,
							SollanorProto.SCGetUserInfoRet response) {
						if (statusCode == 0) {
							if(response == null){
								startSplashActivity();
								LogUtil.e("LoginToken", "拉取用户信息，结果码为SUCCESS,但是SCGetUserInfoRet == null");
								PublicUtil.showToast(SollaNorApplication.App, "未获取到当前用户信息，请重新登录！");
								return ;
							}
							if (!UserInfoUtil.isUserInfoCompleted(response
									.getBaseInfo()))
								startSplashActivity();
						} else {
							showScoreToast(tokenResponse);
						}
					}
				});
		requestGetUserInfo.setUserId(userId);
		SollaNorApplication.getRequestQueue().add(requestGetUserInfo);
	}

	private static void startSplashActivity() {
		// Logs out first, then opens SplashActivity as a new task and broadcasts the logout
		// action.
		SollaNorApplication.logout();
		Intent i = new Intent(SollaNorApplication.App, SplashActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SollaNorApplication.App.startActivity(i);
		Intent logout = new Intent("intent.action.sollanor_logout");
		SollaNorApplication.App.sendBroadcast(logout);
	}
	
	@Override
	protected Response<SollanorProto.SCLoginTokenRet> parseNetworkResponse(
			NetworkResponse response) throws ParseError {
		Response<SollanorProto.SCLoginTokenRet> ret = super
				.parseNetworkResponse(response);
		// Status 0 saves the user id and token from the reply header, then the level from the
		// parsed body.
		if (response.statusCode == 0) {
			LoginHandler.refreshToken(response.headers.getUserId(),
					response.headers.getToken());
			LoginHandler.doExtra(response.headers.getUserId(), ret.result
					.getSlevel());
		} else if (response.statusCode == 107 
				|| response.statusCode == 106
				|| response.statusCode == 108
				|| response.statusCode == 1) {
			// Clears the saved login and tells subscribers through EventBus that the user must log
			// in again.
			Profile.logout(SollaNorApplication.App);
			EventBus.getDefault().post(new ReLoginEvent());
		}
		return ret;
	}

	@Override
	protected void deliverResponse(int statusCode,
			SollanorProto.SCLoginTokenRet response) {
		super.deliverResponse(statusCode, response);
		if (statusCode == 0 && mFollowRequest != null
				&& !mFollowRequest.isCanceled()) {
			// The same follow request instance is reused, so its mark log is reset before it goes
			// back on the queue.
			mFollowRequest.resetMarkLog();
			SollaNorApplication.getRequestQueue().add(mFollowRequest);
		}
	}

	@Override
	protected byte[] getRequestBody() {
		return null;
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(110)
				.setGuid(Profile.getGUID(SollaNorApplication.App))
				.setToken(Profile.getToken())
				.setUserId(Profile.getUserId(SollaNorApplication.App));
	}

}
