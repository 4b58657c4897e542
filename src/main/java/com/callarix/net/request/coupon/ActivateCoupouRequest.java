/*
 * Sends an activation code to the server under command 120 and, when the status is 0, merges the
 * gift it returns into the login user's stored gifts. refreshdb rewrites that user's gift rows: it
 * loads them, deletes them, puts the new gift first, saves a copy of each entry and then notifies
 * change listeners.
 */
package com.callarix.net.request.coupon;

import android.util.Log;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.UserGift;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换码激活红包信息
 */
public class ActivateCoupouRequest extends PBRequest<SollanorProto.SCActivationGiftRet> {

	private String mCode;

	public ActivateCoupouRequest(String code,
			Response.Listener<SollanorProto.SCActivationGiftRet> listener) {
		super(SollanorProto.SCActivationGiftRet.getDefaultInstance(), listener);
		mCode = code;
	}

	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header,
			SollanorProto.SCActivationGiftRet body) {
		super.refreshdb(statusCode, header, body);
		if (statusCode == 0) {
			long loginUserId = Profile.getUserId(SollaNorApplication.App);
			List<UserGift> gifts = new ArrayList<UserGift>(
					UserGift.loadGiftsByUserId(loginUserId));
			if (gifts == null) {
				gifts = new ArrayList<UserGift>();
			}
			// The rows are loaded into memory before this delete, so the old gifts are written
			// back below along with the new one.
			UserGift.deleteUserGiftByUserId(loginUserId);

			UserGift model = UserGift.convertFromPb(loginUserId, body.getUgift());
			Log.d("Test", "gift:" + model.parValue + "," +model.type+","+model.status);
			// Index 0 makes the activated gift first in save order: with stored gifts A and B, the
			// rows are saved as new, A, B.
			gifts.add(0, model);
			for (int i = 0, size = gifts.size(); i < size; i++) {
				UserGift.copy(gifts.get(i)).save();
			}
			UserGift.notifyChange();
		}
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSActivationGift.Builder request = SollanorProto.CSActivationGift.newBuilder();
		request.setCode(mCode);
		return request.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(120)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}
}
