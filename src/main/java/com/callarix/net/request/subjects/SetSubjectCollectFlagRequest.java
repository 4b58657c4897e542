/*
 * Changes whether a subject is in the current user's collection, then updates the local cache to
 * match once the server accepts the change. setId and setIsCollect must be called before the body
 * is built, since both fields feed getRequestBody and deliverResponse.
 */
package com.callarix.net.request.subjects;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.Subjects.SubjectUtils;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 变更话题的收藏状态
 */
public class SetSubjectCollectFlagRequest extends NoBodyRequest {

	private long id;
	private boolean isCollect;

	public void setId(long id) {
		this.id = id;
	}

	public void setIsCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public  SetSubjectCollectFlagRequest(Response.Listener<Object> listener, Response.ErrorListener errorlistener) {
		super(listener, errorlistener);
	}

	@Override
	protected void deliverResponse(int responseCode, Object response) {

		super.deliverResponse(responseCode, response);

		// The cache changes only on response code 0: collecting adds a "collect_type" row for the
		// profile user, uncollecting removes that tag by subject id alone, and listeners are
		// notified either way.
		if (responseCode == 0) {
			if (!isCollect) {
				SubjectUtils.deleteSubjectIdType(id, "collect_type");
			} else {
				SubjectUtils.addSubjectType(id, Profile.getUserId(SollaNorApplication.App), "collect_type");
			}

			SubjectUtils.notifyChanged();
		}

	}

	@Override
	protected byte[] getRequestBody() {
		return SollanorProto.CSSetSubjectCollectFlag.newBuilder().setId(id).setIsCollect(isCollect)
				.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(41)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
