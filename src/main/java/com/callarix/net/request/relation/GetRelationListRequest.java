/*
 * Loads one page of a user's follow or follower list with command 404 at low priority and mirrors
 * it into the Follow or Followers table. Callers set type and anchor through the chained setters
 * before queuing; both start at 0. In one transaction, refreshdb deletes a stored group keyed by
 * the first entry's rlid and saves every entry. It then posts a FollowStatusChangeEvent when the
 * listed user is the login user.
 */
package com.callarix.net.request.relation;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.model.Follow;
import com.callarix.model.Followers;
import com.callarix.model.RelationUtil;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 获取用户关注或被关注者列表
 */
public class GetRelationListRequest extends
		PBRequest<SollanorProto.SCGetRelationListRet> {
	private static final String TAG = GetRelationListRequest.class
			.getSimpleName();
	private long userId;
	private int type;
	private long loginUserId;
	private int anchor;

	public GetRelationListRequest(long userId,
			Response.Listener<SollanorProto.SCGetRelationListRet> listener) {
		super(SollanorProto.SCGetRelationListRet.getDefaultInstance(), listener);
		this.userId = userId;
		this.loginUserId = Profile.getUserId(SollaNorApplication.App);
		setPriority(Request.Priority.LOW);
	}

	/**
	 * A flag equal to Follow.TYPE stores rows as Follow; any other value stores them as Followers.
	 */
	public GetRelationListRequest setType(int flag) {
		this.type = flag;
		return this;
	}

	public GetRelationListRequest setAnchor(int anchor) {
		this.anchor = anchor;
		return this;
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetRelationList.Builder builder = SollanorProto.CSGetRelationList
				.newBuilder();
		builder.setAnchor(anchor).setFlag(type).setUserId(userId);
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(
			SollanorMessage.MsgHeader.Builder builder) {
		// Uses the login user id captured in the constructor, not a fresh profile read.
		builder.setCmdId(404).setUserId(loginUserId)
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}

	// 刷新关注或被关注数据库
	@Override
	protected void refreshdb(int statusCode,
			SollanorMessage.MsgHeader header,
			SollanorProto.SCGetRelationListRet mBody) {
		List<SollanorProto.userRelation> userRelations = mBody.getURelationsList();
		ActiveAndroid.beginTransaction();
		try {
			// An empty page deletes and saves nothing, yet the transaction still commits and the
			// event is still posted.
			if (userRelations != null && userRelations.size() > 0) {
				// Which rows this removes is decided by RelationUtil from the user id, the type
				// and the first entry's rlid.
				RelationUtil.deleteGroupRelation(userId, type, userRelations.get(0).getUser().getRlid());
				if (type == Follow.TYPE) {
					for (SollanorProto.userRelation user : userRelations) {
						Follow follow = Follow.SmpUserInfoToFollow(
								userId, 
								user.getUser());
						follow.save();
						Log.d(TAG,"id:"+user.getUser().getRlid());
					}
				} else {
					for (SollanorProto.userRelation user : userRelations) {
						Followers followers = Followers
								.SmpUserInfoToFollowers(userId, user.getUser());
						followers.save();
						Log.d(TAG,"id:"+user.getUser().getRlid());
					}
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
		// Posted after endTransaction, so subscribers see the committed rows.
		if (userId == loginUserId) {
			EventBus.getDefault().post(
					new FollowStatusChangeEvent());
		}
	}
}
