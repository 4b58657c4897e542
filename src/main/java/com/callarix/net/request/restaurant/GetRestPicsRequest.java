/*
 * Fetches one page of a restaurant's pictures of a given type, starting from an anchor. The
 * returned pictures are stored locally only when the result is 0 and the page is non-empty.
 * Whether the anchor is 0 is passed to RestaurantPic.savePicList as its last argument.
 */
package com.callarix.net.request.restaurant;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.restaurant.RestaurantPic;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetRestPicsRequest extends PBRequest<SollanorProto.SCGetResttPicRet> {
	private long resttId;
	private int picType;
	/**
	 * Paging position sent to the server; 0 requests the first page.
	 */
	private int anchor;

	public GetRestPicsRequest(long resttId, int picType, int anchor,
			Response.Listener<SollanorProto.SCGetResttPicRet> listener, Response.ErrorListener errorListener) {
		super(SollanorProto.SCGetResttPicRet.getDefaultInstance(), listener, errorListener);
		this.resttId = resttId;
		this.picType = picType;
		this.anchor = anchor;
	}

	@Override
	protected void refreshdb(int resultCode, SollanorMessage.MsgHeader header, SollanorProto.SCGetResttPicRet body) {
		super.refreshdb(resultCode, header, body);
		// An empty page skips savePicList entirely, so an empty first page leaves previously
		// stored pictures untouched.
		if (resultCode == 0 && body.getPicsCount() > 0) {
			RestaurantPic.savePicList(resttId, picType, body.getPicsList(), anchor == 0);
		}
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetResttPic.Builder request = SollanorProto.CSGetResttPic.newBuilder();
		request.setResttId(resttId);
		request.setPicType(picType);
		request.setAnchor(anchor);
		return request.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(33)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
