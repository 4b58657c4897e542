/*
 * Pays one order. The order id comes from the constructor and the pay type from setPaytype, and
 * getRequestBody packs both into a CSPayOrder sent under command 512. A NoRetryPolicy is installed
 * so the payment request is not resent automatically.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

/**
 * 支付订单
 * 
 */
public class PayOrderRequest extends PBRequest<SollanorMall.SCPayOrderRet> {

    /**
     * 要支付的订单id
     */
    private String mOrderId;
    /**
     * Payment method, sent as its protobuf enum number when the body is built.
     */
    private SollanorMall.PAYTYPE paytype;

    /**
     * @param listener
     * @param errorListener
     */
    public PayOrderRequest(Response.Listener<SollanorMall.SCPayOrderRet> listener, Response.ErrorListener errorListener, String orderID) {
        super(SollanorMall.SCPayOrderRet.getDefaultInstance(), listener, errorListener);
        mOrderId = orderID;
        setRetryPolicy(new NoRetryPolicy());

    }

    /**
     * 设置支付方式
     *
     * @param paytype
     */
    public void setPaytype(SollanorMall.PAYTYPE paytype) {
        this.paytype = paytype;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorMall.CSPayOrder.Builder req = SollanorMall.CSPayOrder.newBuilder();
        // setPaytype must be called before the request is sent. paytype has no default, so
        // paytype.getNumber() throws a NullPointerException when it is unset.
        req.setPayType(paytype.getNumber());
        req.setOrderId(mOrderId);
        return req.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(512).setUserId(
                Profile.getUserId(SollaNorApplication.App)).setToken(
                Profile.getToken()).setGuid(
                Profile.getGUID(SollaNorApplication.App));

    }
}
