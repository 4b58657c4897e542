/*
 * Requests one page of a user's collected subjects and mirrors the result into the local subject
 * cache under the "collect_type" tag. getRequestBody sends the anchor and the requested user id,
 * buildRequestHeader adds the current profile's session data, and refreshdb rewrites the cache
 * when state is 0.
 */
package com.callarix.net.request.subjects;

import com.activeandroid.ActiveAndroid;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.Subjects.SubjectUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 获取话题收藏列表
 */
public class GetCollectSubjectsRequest extends PBRequest<SollanorProto.SCGetSubjectCollectList> {

	/**
	 * Paging position sent to the server; 0 marks the first page, which clears the cached
	 * collection before anything is saved.
	 */
	private int anchor;
	private long userId;

	public GetCollectSubjectsRequest(int anchor, long userId, Response.Listener<SollanorProto.SCGetSubjectCollectList> listener) {
		super(SollanorProto.SCGetSubjectCollectList.getDefaultInstance(), listener);
		this.anchor = anchor;
		this.userId = userId;
	}

	@Override
	protected void refreshdb(int state, SollanorMessage.MsgHeader rspHeader, SollanorProto.SCGetSubjectCollectList response) {
		super.refreshdb(state, rspHeader, response);
		// Clearing only on a successful first page keeps earlier pages when later pages are
		// appended; cache rows are keyed by the profile user, not by the userId field.
		if (anchor == 0 && state == 0) {
			SubjectUtils.deleteSubjectType(Profile.getUserId(SollaNorApplication.App), "collect_type");
		}
		if (state == 0) {
			int size = response.getSubjectListCount();
			if (size > 0) {
				// One transaction covers all saves, and an empty page skips both the transaction
				// and notifyChanged.
				ActiveAndroid.beginTransaction();
				for (int i = 0; i < size; i ++) {
					SubjectUtils.saveSubjectInfo(response.getSubjectList(i),
							Profile.getUserId(SollaNorApplication.App), "collect_type");

				}
				ActiveAndroid.setTransactionSuccessful();
				ActiveAndroid.endTransaction();
				SubjectUtils.notifyChanged();
			}
		}
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetSubjectCollectList.Builder builder =
				SollanorProto.CSGetSubjectCollectList.newBuilder();
		builder.setAnchor(anchor);
		builder.setUserid(userId);
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(40)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setGuid(Profile.getGUID(SollaNorApplication.App)).setToken(Profile.getToken());
	}

}
