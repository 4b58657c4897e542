/*
 * Uses one coupon on the server by id (command 121) and updates the local gift table from the
 * status code before the listener is called. Status 0 deletes the gift row, 309 sets its status to
 * 2, and 310 swaps the response for the locally stored gift; other codes pass the response through
 * untouched.
 */
package com.callarix.net.request.coupon;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.UserGift;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 优惠券使用
 */
public class UseCouponRequest extends NoBodyRequest {
	private long mCouponId;

	public UseCouponRequest(long couponId, Response.Listener<Object> listener) {
		super(listener);
		mCouponId = couponId;
	}

	@Override
	protected void deliverResponse(int statusCode, Object response) {
		Object result = response;
		if (statusCode == 0) {
			// 成功
			UserGift.deleteGiftById(mCouponId);
			UserGift.notifyChange();
		} else if (statusCode == 309) {
			UserGift.setGiftToStatus(mCouponId, 2);
			UserGift.notifyChange();
		} else if(statusCode == 310){
			// Only this branch changes the payload, so on 310 the listener receives whatever
			// loadGiftById returns for this id.
			result = UserGift.loadGiftById(mCouponId);
		}

		super.deliverResponse(statusCode, result);
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSUseGift.Builder builder = SollanorProto.CSUseGift.newBuilder();
		builder.setGiftId(mCouponId);
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(121).setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
