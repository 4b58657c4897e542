/*
 * Submits product appraisals for an order under command 515. setOrderId and setAppraises return
 * this for chaining and fill the fields that getRequestBody packs into a CSAppraiseProduct. The
 * reply goes through the NoBodyRequest base to a listener typed as Object.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

import java.util.List;

public class PostAppraiseRequest extends NoBodyRequest {

	private String mOrderId;
	private List<SollanorMall.AppraiseProduct> mAppraises;

	public PostAppraiseRequest(Response.Listener<Object> listener) {
		super(listener);
	}

	public PostAppraiseRequest setAppraises(List<SollanorMall.AppraiseProduct> appraises) {
		mAppraises = appraises;
		return this;
	}

	public PostAppraiseRequest setOrderId(String id) {
		mOrderId = id;
		return this;
	}

	@Override
	protected byte[] getRequestBody() {
		// Both setters must be called first, because the protobuf builder throws on a null order
		// id and addAllAppraises throws on a null list.
		return SollanorMall.CSAppraiseProduct.newBuilder().setMOrderId(mOrderId).addAllAppraises(mAppraises).build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(515)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}
}
