/*
 * Starts a mall payment. Callers configure the request through chained setters, and getRequestBody
 * turns the configured values into a CSBeginPay message. The header carries command id 510 with
 * the profile's user id, GUID and token. Fields left at their unset values are omitted from the
 * message, so one class serves orders that need different fields.
 */
package com.callarix.net.request.shop;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class BeginPayRequest extends PBRequest<SollanorMall.SCBeginPayRet> {
    /**
     * Stays E_PAYT_ALIPAY unless setPayType is called, and is sent as its numeric value.
     */
    private SollanorMall.PAYTYPE mPayTpye = SollanorMall.PAYTYPE.E_PAYT_ALIPAY;
    private SollanorMall.ShipAddress mShipAddress;
    /**
     * -1 marks giftId, proId and proNum as unset. Passing -1 to a setter likewise leaves that
     * field out of the body.
     */
    private long giftId = -1;
    private long proId = -1;
    private int proNum = -1;
    private String mobileNo = null;

    public BeginPayRequest(Response.Listener<SollanorMall.SCBeginPayRet> listener) {
        this(listener, null);
    }

    public BeginPayRequest(Response.Listener<SollanorMall.SCBeginPayRet> listener, Response.ErrorListener error) {
        super(SollanorMall.SCBeginPayRet.getDefaultInstance(), listener, error);
        // Both constructors end here, so every instance gets a NoRetryPolicy.
        setRetryPolicy(new NoRetryPolicy());
    }

    public BeginPayRequest setPayType(SollanorMall.PAYTYPE payType) {
        mPayTpye = payType;
        return this;
    }

    public BeginPayRequest setShipAddress(SollanorMall.ShipAddress sa) {
        mShipAddress = sa;
        return this;
    }

    public BeginPayRequest setGiftId(long id) {
        giftId = id;
        return this;
    }

    public BeginPayRequest setProId(long id) {
        proId = id;
        return this;
    }

    public BeginPayRequest setProNum(int num) {
        proNum = num;
        return this;
    }

    public BeginPayRequest setMobileNo(String no) {
        mobileNo = no;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        // Example: after setProId(42).setProNum(2), the body holds the pay type number, proId 42
        // and proNum 2, while saddr, giftId and mobileNo stay absent.
        SollanorMall.CSBeginPay.Builder builder = SollanorMall.CSBeginPay.newBuilder().setPayType(mPayTpye.getNumber());
        if (mShipAddress != null) {
            builder.setSaddr(mShipAddress);
        }
        if (giftId != -1) {
            builder.setGiftId(giftId);
        }
        if (proId != -1) {
            builder.setProId(proId);
        }
        if (proNum != -1) {
            builder.setProNum(proNum);
        }

        // Null and empty mobile numbers are both left out through TextUtils.isEmpty.
        if (!TextUtils.isEmpty(mobileNo)) {
            builder.setMobileNo(mobileNo);
        }

        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(510)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setToken(Profile.getToken());
    }
}
