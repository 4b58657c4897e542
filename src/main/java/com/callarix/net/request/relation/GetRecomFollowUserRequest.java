/*
 * Requests recommended users for the selected city with command 115 and, when the status is 0,
 * rebuilds the login user's RecomFollowUser rows from the reply while saving every embedded user
 * profile. All storage happens during parsing. deliverResponse only forwards the status and the
 * parsed message, which is null unless the status was 0 and parsing succeeded.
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

public class GetRecomFollowUserRequest extends
		Request<SollanorProto.SCGetRecAttUsersRet> {

	private static final String TAG = GetRecomFollowUserRequest.class.getSimpleName();
	private Context mContext;
	private long loginUserId;
	private Response.Listener<SollanorProto.SCGetRecAttUsersRet> listener;
	
	/**
	 * This form has no listener, so the reply is stored and nothing is called back.
	 */
	public GetRecomFollowUserRequest(Context context) {
		super(null);
		mContext = context.getApplicationContext();
		loginUserId = Profile.getUserId(context);
	}

	public GetRecomFollowUserRequest(Context context, Response.Listener<SollanorProto.SCGetRecAttUsersRet> listener) {
		super(null);
		mContext = context.getApplicationContext();
		loginUserId = Profile.getUserId(context);
		this.listener = listener;
	}
	
	@Override
	protected Response<SollanorProto.SCGetRecAttUsersRet> parseNetworkResponse(
			NetworkResponse response) {
		SollanorProto.SCGetRecAttUsersRet ret = null;
		if(response.statusCode == 0){
			// Deleting before parsing means an empty or unparsable reply still clears this user's
			// stored recommendations.
			new Delete().from(RecomFollowUser.class)
						.where("login_user_id=" + loginUserId)
						.execute();
			if(response.data != null){
				try {
					ret = SollanorProto.SCGetRecAttUsersRet.parseFrom(response.data);
					List<SollanorProto.RecAttUser> users = ret.getUserlistList();
					for(SollanorProto.RecAttUser user : users){
						// The user profile row is saved first, then the recommendation row for
						// loginUserId.
						UserInfoUtil.userInfoPBToDB(user.getUser()).save();
						RecomFollowUser recomFollowUser = RecomFollowUser.convertFromRecAttUser(loginUserId, user);
						recomFollowUser.save();
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}
		// ret is non-null only if parseFrom returned; on failure it stays null and only the stack
		// trace is printed.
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
		// The header user id is read from the profile at send time, not the loginUserId captured
		// in the constructor.
		builder.setCmdId(115).setUserId(Profile.getUserId(mContext))
				.setToken(Profile.getToken()).setGuid(Profile.getGUID(mContext));
	}

}
