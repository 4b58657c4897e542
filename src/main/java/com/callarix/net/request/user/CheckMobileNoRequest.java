/*
 * Sends a mobile number to the server under command 114 without identifying a user: the header
 * carries user id -1 and no token. The caller sets the number before queuing, and the listener
 * receives the parsed SCCheckMobileNoRet with nothing stored locally.
 */
package com.callarix.net.request.user;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class CheckMobileNoRequest extends PBRequest<SollanorProto.SCCheckMobileNoRet>{
    /**
     * Starts empty, so skipping setMobileNo makes getRequestBody throw.
     */
    private String mobileNo = "";
    private final Context mContext;
    public CheckMobileNoRequest(Context context,
            Response.Listener<SollanorProto.SCCheckMobileNoRet> listener){
        super(SollanorProto.SCCheckMobileNoRet.getDefaultInstance(),listener);
        // Only the application context is kept, so a passed-in activity is not held by the
        // request.
        mContext = context.getApplicationContext();
    }

    public CheckMobileNoRequest setMobileNo(String mobileNo){
        this.mobileNo = mobileNo;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        if (TextUtils.isEmpty(mobileNo)) {
            throw new RuntimeException("please set mobile number!");
        }
        return SollanorProto.CSChcekMobileNo.newBuilder().setMobileNo(mobileNo).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(114).setGuid(Profile.getGUID(mContext)).setUserId(-1L);
    }

}
