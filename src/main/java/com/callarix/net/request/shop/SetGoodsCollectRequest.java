/*
 * Adds a product to or removes it from the user's collection under command 503, using the product
 * id and flag set beforehand. When the reply's status code is 0, the local GoodsDetail record is
 * updated with the same flag before the base class parses the response. The stored state therefore
 * changes only on success.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.GoodsDetail;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

/**
 * 商家商品收藏
 * 
 */
public class SetGoodsCollectRequest extends NoBodyRequest {
	
	/**
	 * 商品id
	 */
	private long mProId;
	
	/** 收藏标识*/
	private boolean mIsCollect;

	
	public SetGoodsCollectRequest(Response.Listener<Object> listener, 
			Response.ErrorListener errorListener) {
		super(listener, errorListener);
	}
	
	/**
	 * @param mProId the mProId to set
	 */
	public void setProId(long mProId) {
		this.mProId = mProId;
	}

	/**
	 * @param mIsCollect the mIsCollect to set
	 */
	public void setIsCollect(boolean mIsCollect) {
		this.mIsCollect = mIsCollect;
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		// A non-zero status leaves the local record untouched. The mProId and mIsCollect written
		// here are the fields sent in the body, so they should not change once the request is
		// queued.
		if(response.statusCode == 0){
			GoodsDetail.updateGoodsCollect(mProId, mIsCollect);
		}
		return super.parseNetworkResponse(response);
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorMall.CSCollectProduct.Builder req = SollanorMall.CSCollectProduct.newBuilder();
		req.setProId(mProId);
		req.setIsCollect(mIsCollect);
		return req.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(503)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}
}
