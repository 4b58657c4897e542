/*
 * Builds the request for one page of articles under a topic, ordered by a search type. The three
 * setters adjust type, anchor and topic id, and getRequestBody reads them when the body is built,
 * so they take effect only if called before that. refreshdb is overridden with an empty body and
 * does not call super.refreshdb, so this request writes nothing to the local cache.
 */
package com.callarix.net.request.topics;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 获取话题下的文章列表接口
 */
public class GetTopicArticleList extends
		PBRequest<SollanorProto.SCGetTopicArticleList> {

	/**
	 * Defaults of hot ordering, anchor -1 and topic id -1 are sent unless the setters replace
	 * them.
	 */
	private SollanorProto.SEARCHTYPE type = SollanorProto.SEARCHTYPE.E_SEARCHT_HOT;
	private int anchor = -1;
	private long topicId = -1;

	public GetTopicArticleList(
			Response.Listener<SollanorProto.SCGetTopicArticleList> listener,
			Response.ErrorListener errorListener) {
		super(SollanorProto.SCGetTopicArticleList.getDefaultInstance(), listener,
				errorListener);
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public void setType(SollanorProto.SEARCHTYPE type) {
		this.type = type;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	@Override
	protected void refreshdb(int responseCode, SollanorMessage.MsgHeader rspHeader,
			SollanorProto.SCGetTopicArticleList response) {

	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetTopicArticleList.Builder requestBuilder = SollanorProto.CSGetTopicArticleList
				.newBuilder();
		requestBuilder.setAnchor(anchor);
		// The enum goes into the message as its protobuf number, because the request field is
		// numeric.
		requestBuilder.setType(type.getNumber());
		requestBuilder.setTopicId(topicId);
		return requestBuilder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(39)
				.setGuid(Profile.getGUID(SollaNorApplication.App)).setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken());
	}

}
