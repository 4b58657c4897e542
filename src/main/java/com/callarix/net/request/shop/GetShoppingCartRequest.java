/*
 * Requests the user's shopping cart under command 505 and hands the reply to Cart.convertFromPb in
 * refreshdb. The timestamp sent stays 0, because nothing in this class changes it.
 */
package com.callarix.net.request.shop;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.model.shop.Cart;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

/**
 * 获取购物车内容
 * 
 * 
 */
public class GetShoppingCartRequest extends
		PBRequest<SollanorMall.SCGetShoppingCartRet> {
	
	private Context mContext;
	
	/**
	 * 时间戳 默认为0
	 */
	private long timeStamp = 0;

	/**
	 * The context is kept only for the Profile lookups in the header.
	 */
	public GetShoppingCartRequest(Context context, 
			Response.Listener<SollanorMall.SCGetShoppingCartRet> listener) {
		super(SollanorMall.SCGetShoppingCartRet.getDefaultInstance(), listener);
		mContext=context;
	}
	
	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorMall.SCGetShoppingCartRet body) {
		// The base refreshdb is not called here, so only the cart conversion runs.
		Cart.convertFromPb(body);
	}

	@Override
	protected byte[] getRequestBody() {
		return SollanorMall.CSGetShoppingCart.newBuilder().setTimestamp(timeStamp).build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(505)
				.setUserId(Profile.getUserId(mContext))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(mContext));
	}

}
