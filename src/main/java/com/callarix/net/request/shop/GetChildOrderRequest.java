/*
 * Fetches one child order by id. setChildOrderId stores the id, getRequestBody places it in the
 * CSGetChildOrder message, and the header carries command id 519 with the profile's user id, token
 * and GUID.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class GetChildOrderRequest extends PBRequest<SollanorMall.SCGetChildOrderRet> {
    private String mChildOrderId;

    public GetChildOrderRequest(Response.Listener<SollanorMall.SCGetChildOrderRet> listener) {
        super(SollanorMall.SCGetChildOrderRet.getDefaultInstance(), listener);
    }

    public void setChildOrderId(String id) {
        mChildOrderId = id;
    }

    @Override
    protected byte[] getRequestBody() {
        // The child order id goes into the field named MOrderId. If setChildOrderId was never
        // called, the null id makes the protobuf setter throw.
        return SollanorMall.CSGetChildOrder.newBuilder().setMOrderId(mChildOrderId).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(519)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }
}
