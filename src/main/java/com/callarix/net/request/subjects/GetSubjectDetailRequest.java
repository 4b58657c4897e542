/*
 * Requests the details of one subject by id. getRequestBody wraps subjectId into a
 * CSGetSubjectDetail message and buildRequestHeader fills in the current profile's user id, token
 * and GUID. The constructor hands PBRequest the default SCGetSubjectDetail instance together with
 * the listener.
 */
package com.callarix.net.request.subjects;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 获取话题详情
 */
public class GetSubjectDetailRequest extends PBRequest<SollanorProto.SCGetSubjectDetail> {

	/**
	 * Id of the subject whose details are requested; fixed at construction.
	 */
	private long subjectId;

	public GetSubjectDetailRequest(long subjectId, Response.Listener<SollanorProto.SCGetSubjectDetail> listener) {
		super(SollanorProto.SCGetSubjectDetail.getDefaultInstance(), listener);
		this.subjectId = subjectId;
	}

	@Override
	protected byte[] getRequestBody() {
		return SollanorProto.CSGetSubjectDetail.newBuilder().setId(subjectId).build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(44)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
