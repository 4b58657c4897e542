/*
 * Requests the restaurant tag list. It sends no body, only a header with command 34 and the
 * session fields. On result 0 it hands the whole reply to RestaurantTag.saveFromPb.
 */
package com.callarix.net.request.restaurant;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.restaurant.RestaurantTag;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetRestTagRequest extends PBRequest<SollanorProto.SCGetResttTagsRet> {

	public GetRestTagRequest(Response.Listener<SollanorProto.SCGetResttTagsRet> listener) {
		super(SollanorProto.SCGetResttTagsRet.getDefaultInstance(), listener);
	}

	@Override
	protected void refreshdb(int resultCode, SollanorMessage.MsgHeader header, SollanorProto.SCGetResttTagsRet body) {
		super.refreshdb(resultCode, header, body);
		// Any nonzero result leaves the stored tags as they were.
		if (resultCode == 0) {
			RestaurantTag.saveFromPb(body);
		}
	}

	@Override
	protected byte[] getRequestBody() {
		// No parameters are sent; everything the server receives is in the header.
		return null;
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(34)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
