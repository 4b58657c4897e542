/*
 * Fetches one product's details by id under command 502. When a reply is handled, refreshdb stores
 * the product owner's user info and the product detail locally. The context passed in is kept for
 * reading the user id and GUID while the header is built. Only a success listener is handed to the
 * base class.
 */
package com.callarix.net.request.shop;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.model.GoodsDetail;
import com.callarix.model.UserInfoUtil;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

/**
 * 获取商品详情
 * 
 * 
 */

public class GetProductDetailRequest extends
		PBRequest<SollanorMall.SCGetProductDetailRet> {
	
	private long mProId;
	
	private Context mContext;
	

	
	
	public GetProductDetailRequest(Context context, 
			Response.Listener<SollanorMall.SCGetProductDetailRet> listener,
			long proId) {
		super(SollanorMall.SCGetProductDetailRet.getDefaultInstance(), listener);
		mProId =proId;
		mContext=context;
	}

	
	@Override
	protected void refreshdb(int state, SollanorMessage.MsgHeader header, SollanorMall.SCGetProductDetailRet body) {
		// The base refreshdb runs first, and the product's user and detail are saved after it.
		super.refreshdb(state, header, body);
		
		//保存修改用户的信息
		UserInfoUtil.updateOrSaveFromPB(body.getProduct().getUser());
		
		//保存商品详情
		GoodsDetail.saveToGoodsDetail(body.getProduct());
	}

	@Override
	protected byte[] getRequestBody() {
		return SollanorMall.CSGetProductDetail.newBuilder().setProId(mProId)
				.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(502)
				.setUserId(Profile.getUserId(mContext))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(mContext));
	}
	
}
