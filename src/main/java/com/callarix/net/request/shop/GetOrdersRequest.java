/*
 * Builds the request that fetches product orders. Callers set an optional order id and an anchor,
 * getRequestBody serializes them into a CSGetProductOrder, and buildRequestHeader stamps command
 * 511 with the current user id, token and GUID. Replies reach the listener or error listener given
 * at construction.
 */
package com.callarix.net.request.shop;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

/**
 * 拉取订单列表
 * 
 */
public class GetOrdersRequest extends
		PBRequest<SollanorMall.SCGetProductOrderRet> {

	/**
	 * 拉取方式 (拉取一个订单信息是传订单id)
	 */
	private String mOrderId;
	/**
	 * 锚点
	 */
	private int mAnchor;

	/**
	 * @param listener
	 * @param errListener
	 */
	public GetOrdersRequest(Response.Listener<SollanorMall.SCGetProductOrderRet> listener,
			Response.ErrorListener errListener) {
		super(SollanorMall.SCGetProductOrderRet.getDefaultInstance(), listener, errListener);
	}

	/**
	 * 设置需要拉去的订单
	 * 
	 * @param orderId
	 */
	public void setOrderId(String orderId) {
		this.mOrderId = orderId;
	}

	/**
	 * 设置锚点
	 * 
	 * @param anchor
	 */
	public void setAnchor(int anchor) {
		this.mAnchor = anchor;
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorMall.CSGetProductOrder.Builder builder = SollanorMall.CSGetProductOrder
				.newBuilder();
		// TextUtils.isEmpty covers both null and "", so either leaves the order id field unset in
		// the message.
		if (!TextUtils.isEmpty(mOrderId)) {
			builder.setOrderId(mOrderId);
		}
		// The anchor is always written, and it is 0 when setAnchor was never called.
		builder.setAnchor(mAnchor);
		
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(511).setUserId(
				Profile.getUserId(SollaNorApplication.App)).setToken(
				Profile.getToken()).setGuid(
				Profile.getGUID(SollaNorApplication.App));

	}
}
