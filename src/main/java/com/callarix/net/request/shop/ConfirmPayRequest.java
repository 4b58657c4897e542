/*
 * Confirms payment for one order id. setOrderId stores the id, getRequestBody wraps it in a
 * CSConfirmPay message, and the header carries command id 518 with the profile's user id, GUID and
 * token. Every instance uses a NoRetryPolicy, and the one-argument constructor passes a null error
 * listener.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class ConfirmPayRequest extends PBRequest<SollanorMall.SCConfirmPayRet> {
    private String mOrderId;

    public ConfirmPayRequest(Response.Listener<SollanorMall.SCConfirmPayRet> listener) {
        this(listener,null);
    }
    public ConfirmPayRequest(Response.Listener<SollanorMall.SCConfirmPayRet> listener, Response.ErrorListener error) {
        super(SollanorMall.SCConfirmPayRet.getDefaultInstance(), listener,error);
        setRetryPolicy(new NoRetryPolicy());
    }

    /**
     * Call this before the body is built, because a null order id makes the protobuf setter throw.
     */
    public void setOrderId(String id){
        mOrderId = id;
    }

    @Override
    protected byte[] getRequestBody() {
        return SollanorMall.CSConfirmPay.newBuilder().setOrderId(mOrderId).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(518)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setToken(Profile.getToken());
    }
}
