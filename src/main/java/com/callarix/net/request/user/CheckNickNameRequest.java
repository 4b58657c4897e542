/*
 * Sends a nickname to the server under command 113, with the stored user id, token and device GUID
 * in the header. setNickName must be called before the request is encoded. The listener receives
 * SCCheckNickNameRet, and no local storage is updated.
 */
package com.callarix.net.request.user;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class CheckNickNameRequest extends PBRequest<SollanorProto.SCCheckNickNameRet>{
    /**
     * Empty by default; getRequestBody throws on an empty or null value.
     */
    private String nickName = "";
    private final Context mContext;

    public CheckNickNameRequest(Context context,
            Response.Listener<SollanorProto.SCCheckNickNameRet> listener) {
        super(SollanorProto.SCCheckNickNameRet.getDefaultInstance(), listener);
        mContext = context.getApplicationContext();
    }

    public CheckNickNameRequest setNickName(String nickName){
        this.nickName = nickName;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        if (TextUtils.isEmpty(nickName)) {
            throw new RuntimeException("please set reset mobile params!");
        }
        return SollanorProto.CSCheckNickName.newBuilder()
                .setNickName(nickName)
                .build()
                .toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        // Unlike the mobile number check, this header names the logged-in user and carries the
        // token.
        builder.setCmdId(113)
               .setGuid(Profile.getGUID(mContext))
               .setUserId(Profile.getUserId(mContext))
               .setToken(Profile.getToken());
    }
}
