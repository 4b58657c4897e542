/*
 * Confirms receipt of the goods for one order, whose id is fixed at construction. It sends a
 * CSProductRecvAffirm under command 514 and reports to the listener and error listener.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class RecvAffirmProductRequest extends NoBodyRequest {

    private String mOrderId;

    public RecvAffirmProductRequest(Response.Listener<Object> listener, Response.ErrorListener errListener,String oid) {
        super(listener,errListener);
        mOrderId = oid;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorMall.CSProductRecvAffirm.Builder req = SollanorMall.CSProductRecvAffirm.newBuilder();
        // The constructor's order id must be non-null, or this protobuf setter throws when the
        // body is built.
        req.setMOrderId(mOrderId);
        return req.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(514)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }
}
