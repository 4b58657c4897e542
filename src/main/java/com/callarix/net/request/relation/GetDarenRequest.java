/*
 * Fetches recommended users for the selected city with command 123 and, on status 0, replaces the
 * login user's RecomFollowUser rows with the reply, also saving each user's profile. The database
 * work happens in parseNetworkResponse. The listener, if set, then gets the parsed message, or
 * null when the status is non-zero, the body is null or parsing fails.
 */
package com.callarix.net.request.relation;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.model.RecomFollowUser;
import com.callarix.model.UserInfoUtil;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

public class GetDarenRequest extends Request<SollanorProto.SCGetRecAttUsersRet> {
	private static final String TAG = GetDarenRequest.class.getSimpleName();
	private Context mContext;
	private long loginUserId;
	private Response.Listener<SollanorProto.SCGetRecAttUsersRet> listener;
	/**
	 * Without a listener the reply is still stored but no one is called back.
	 */
	public GetDarenRequest(Context context) {
		super(null);
		mContext = context.getApplicationContext();
		loginUserId = Profile.getUserId(context);
	}

	public GetDarenRequest(Context context, Response.Listener<SollanorProto.SCGetRecAttUsersRet> listener) {
		super(null);
		mContext = context.getApplicationContext();
		loginUserId = Profile.getUserId(context);
		this.listener = listener;
	}

	@Override
	protected Response<SollanorProto.SCGetRecAttUsersRet> parseNetworkResponse(
			NetworkResponse response) {
		SollanorProto.SCGetRecAttUsersRet ret = null;
		if (response.statusCode == 0) {
			// Old rows go before the body is parsed, so a null body or a parse error leaves no
			// recommendations stored for this user.
			new Delete().from(RecomFollowUser.class)
					.where("login_user_id=" + loginUserId).execute();
			if (response.data != null) {
				try {
					ret = SollanorProto.SCGetRecAttUsersRet.parseFrom(response.data);
					List<SollanorProto.RecAttUser> users = ret.getUserlistList();
					for (SollanorProto.RecAttUser user : users) {
						// Each entry writes two rows: the embedded user profile, then a
						// recommendation row tied to loginUserId.
						UserInfoUtil.userInfoPBToDB(user.getUser()).save();
						RecomFollowUser recomFollowUser = RecomFollowUser
								.convertFromRecAttUser(loginUserId, user);
						recomFollowUser.save();
					}
				} catch (InvalidProtocolBufferException e) {
					// A parse failure is only printed, ret stays null, and the status code is
					// still reported as received.
					e.printStackTrace();
				}
			}
		}
		return Response.success(response.statusCode, ret, null);
	}

    @Override
    protected void deliverResponse(int statusCode, SollanorProto.SCGetRecAttUsersRet response) {
	    if(listener != null){
	    	listener.onResponse(statusCode, response);
	    }
    }

    @Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetRecAttUsers users = SollanorProto.CSGetRecAttUsers.newBuilder()
				.setCityId(GPSUtil.getSelectableCityId(mContext))
				.build();
		return users.toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(123).setUserId(Profile.getUserId(mContext))
				.setToken(Profile.getToken()).setGuid(Profile.getGUID(mContext));
	}

}
