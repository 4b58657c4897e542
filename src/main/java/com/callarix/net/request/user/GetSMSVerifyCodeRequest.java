/*
 * Asks the server to send an SMS verification code to a mobile number, under command 103. It
 * extends NoBodyRequest, so the listener receives a plain Object rather than a parsed protobuf
 * result, and failures go to the error listener. setMobileNo must be called before the request is
 * encoded.
 */
package com.callarix.net.request.user;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.config.Profile;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetSMSVerifyCodeRequest extends NoBodyRequest {
    /**
     * Null until set; TextUtils.isEmpty counts null as empty, so the encoding step throws.
     */
    private String mobileNo;
    private final Context mContext;

    public GetSMSVerifyCodeRequest(Context context, Response.Listener<Object> listener,
            Response.ErrorListener errorlistener) {
        super(listener, errorlistener);
        mContext = context.getApplicationContext();
    }

    public GetSMSVerifyCodeRequest setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        return this;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // Hands the response to the parent parsing unchanged.
        return super.parseNetworkResponse(response);
    }

    @Override
    protected byte[] getRequestBody() {
        if (TextUtils.isEmpty(mobileNo)) {
            throw new RuntimeException("please set mobile number!");
        }
        return SollanorProto.CSGetSMSVerifyCode.newBuilder().setMobileNo(mobileNo).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        // Carries the stored token and user id along with the GUID, although the body holds only
        // the number.
        builder.setCmdId(103)
                .setToken(Profile.getToken()).setGuid(Profile.getGUID(mContext))
                .setUserId(Profile.getUserId(mContext));
    }
}
