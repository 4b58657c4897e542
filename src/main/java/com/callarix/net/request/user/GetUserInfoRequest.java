/*
 * Fetches a user's profile by id under command 109 and writes it into the local database. The
 * caller must set the target id, because getRequestBody throws while it is still the default -1.
 * The optional listener receives the server result, while refreshdb stores a copy whose base info
 * carries the requested id.
 */
package com.callarix.net.request.user;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.model.DBUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetUserInfoRequest extends PBRequest<SollanorProto.SCGetUserInfoRet> {
    /**
     * -1 marks the id as unset; any negative value is rejected at encoding, and 0 or above is
     * sent.
     */
    private long userId = -1;
    private final Context mContext;

    public GetUserInfoRequest(Context context,Response.Listener<SollanorProto.SCGetUserInfoRet> listener){
        super(SollanorProto.SCGetUserInfoRet.getDefaultInstance(),listener);
        this.mContext = context.getApplicationContext();
    }

    public GetUserInfoRequest(Context context){
        // No listener, so the request matters only for its database update.
        this(context, null);
    }

    public GetUserInfoRequest setUserId(long userId){
        this.userId = userId;
        return this;
    }

    @Override
    protected void refreshdb(int status, SollanorMessage.MsgHeader header, SollanorProto.SCGetUserInfoRet output) {
        // The server output itself is left unchanged, and a rebuilt copy goes to DBUtils. Example:
        // a request for id 42 stores base info with userId 42, whatever id the server returned.
        SollanorProto.SCGetUserInfoRet.Builder builder = SollanorProto.SCGetUserInfoRet.newBuilder(output);
        // 用请求的userId覆盖返回的基础信息中的userId
        SollanorProto.BaseUserInfo.Builder baseBuilder = SollanorProto.BaseUserInfo.newBuilder(output.getBaseInfo());
        baseBuilder.setUserId(userId);
        builder.setBaseInfo(baseBuilder);
        DBUtils.updateUserInfo(builder.build());
    }

    @Override
    protected byte[] getRequestBody() {
        if (userId < 0) {
            throw new RuntimeException("please set reset mobile params!");
        }
        return SollanorProto.CSGetUserInfo.newBuilder().setUserId(userId).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        // The header carries the logged-in user's id, which can differ from the id requested in
        // the body.
        builder.setCmdId(109).
                setGuid(Profile.getGUID(mContext)).
                setUserId(Profile.getUserId(mContext)).
                setToken(Profile.getToken());
    }

}
