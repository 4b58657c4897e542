/*
 * Asks for the user's coin balance under command 601, with a header built from the
 * application-wide context's user id and GUID and the stored token.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorCoin;
import com.callarix.pb.SollanorMessage;

/**
 * 
 * 获取用户微币余额
 * 
 */
public class GetUserWeibiRequest extends PBRequest<SollanorCoin.SCCoinGetRet> {

	/**
	 * @param listener
	 */
	public GetUserWeibiRequest(Response.Listener<SollanorCoin.SCCoinGetRet> listener) {
		super(SollanorCoin.SCCoinGetRet.getDefaultInstance(), listener);
	}

	@Override
	protected byte[] getRequestBody() {
		// Returns null rather than an empty message, so the base class's handling of a missing
		// body decides what is sent.
		return null;
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(601)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
