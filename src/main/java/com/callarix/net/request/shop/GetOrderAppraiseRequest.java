package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class GetOrderAppraiseRequest extends PBRequest<SollanorMall.SCGetOrderPAppraiseRet> {
    private String mOrderId;

    public GetOrderAppraiseRequest(Response.Listener<SollanorMall.SCGetOrderPAppraiseRet> listener) {
        super(SollanorMall.SCGetOrderPAppraiseRet.getDefaultInstance(), listener);
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    /**
     * Overridden with an empty body and no call to super, so whatever the base refreshdb does is
     * skipped and nothing from this reply is written locally here.
     */
    @Override
    protected void refreshdb(int code, SollanorMessage.MsgHeader header, SollanorMall.SCGetOrderPAppraiseRet body) {

    }

    @Override
    protected byte[] getRequestBody() {
        // setOrderId must be called first, because protobuf rejects a null id in the MOrderId
        // field.
        return SollanorMall.CSGetOrderPAppraise.newBuilder().setMOrderId(mOrderId).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(516)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }
}
