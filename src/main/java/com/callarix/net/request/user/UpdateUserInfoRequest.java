/*
 * Sends a prepared CSUpdateUserInfo message as command 108 with the saved user id, token and GUID.
 * When the server returns status 0, parseNetworkResponse writes the sent base info into the local
 * database. If no tags are stored for that user, it also queues a GetUserResttTag request. Both
 * steps happen before the base class parses the reply.
 */
package com.callarix.net.request.user;

import android.content.Context;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.DBUtils;
import com.callarix.model.TagsForRestt;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.request.restaurant.GetUserResttTag;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class UpdateUserInfoRequest extends NoBodyRequest {
	private static final String TAG = UpdateUserInfoRequest.class.getSimpleName();
	private final Context mContext;

	/**
	 * Sent as is and also used as the source of the local update, so the database receives exactly
	 * what was sent.
	 */
	private final SollanorProto.CSUpdateUserInfo mBody;

	public UpdateUserInfoRequest(Context context, SollanorProto.CSUpdateUserInfo body, Response.Listener<Object> listener) {
		super(listener);
		mContext = context.getApplicationContext();
		mBody = body;
	}
	
	public UpdateUserInfoRequest(Context context, SollanorProto.CSUpdateUserInfo body){
		// Passes a null listener, for callers that do not need the result.
		this(context, body, null);
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		if (response.statusCode == 0) {
			//更新本地
			DBUtils.updateUserInfo(mBody.getBaseInfo());
			//本地没有该用户的标签时，发送请求获取
			if(!TagsForRestt.hasTagsForUserId(mBody.getBaseInfo().getUserId())){
				SollaNorApplication.getRequestQueue().add(new GetUserResttTag());
			}
		}

		return super.parseNetworkResponse(response);
	}

	@Override
	protected byte[] getRequestBody() {
		return mBody.toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {

		long userId = Profile.getUserId(mContext);

		builder.setCmdId(108).setGuid(Profile.getGUID(mContext))
			.setToken(Profile.getToken())
			.setUserId(userId);
	}

}
