/*
 * Fetches one topic's details by id. The constructor stores the id and the listener,
 * getRequestBody serializes the id as a CSGetTopicDetail message, and buildRequestHeader attaches
 * the current profile's GUID, user id and token. It sends the same message and command id as
 * GetTopicInfo.
 */
package com.callarix.net.request.topics;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 获取话题详情
 */
public class GetTopicInfoRequest extends PBRequest<SollanorProto.SCGetTopicDetail> {

	/**
	 * Read when the body is built; there is no setter, so another topic needs a new request
	 * object.
	 */
	private long mTopicId;

	public GetTopicInfoRequest(long topicId,
			Response.Listener<SollanorProto.SCGetTopicDetail> listener) {
		super(SollanorProto.SCGetTopicDetail.getDefaultInstance(), listener);
		mTopicId = topicId;
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetTopicDetail.Builder request = SollanorProto.CSGetTopicDetail.newBuilder();
		request.setTopicId(mTopicId);
		return request.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		// 设置Header：基本信息
		builder.setCmdId(38)
				.setGuid(Profile.getGUID(SollaNorApplication.App)).setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken());
	}

}
