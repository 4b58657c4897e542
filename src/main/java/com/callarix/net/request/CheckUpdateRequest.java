/*
 * Builds the check-update call. The body is a CSCheckUpdate carrying the caller's sollanorId, sent
 * under command 201 with the stored GUID, user id and token in the header. PBRequest parses the
 * reply into an SCCheckUpdateRet for the listener. setSollanorId must be called before the request
 * body is built.
 */
package com.callarix.net.request;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class CheckUpdateRequest extends PBRequest<SollanorProto.SCCheckUpdateRet> {

    private final Context mContext;
    /**
     * -1 means unset. getRequestBody throws until setSollanorId stores a value of zero or more.
     */
    private int sollanorId = -1;

    public CheckUpdateRequest(Context context,
            Response.Listener<SollanorProto.SCCheckUpdateRet> listener) {
        super(SollanorProto.SCCheckUpdateRet.getDefaultInstance(), listener);
        // Only the application context is kept, so the request holds no Activity; it is read later
        // when the header is built.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns this so the id can be set in the same expression that creates the request.
     */
    public CheckUpdateRequest setSollanorId(int sollanorId) {
        this.sollanorId = sollanorId;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        // Refuses to build a body while sollanorId is still the unset value -1.
        if (sollanorId < 0) {
            throw new RuntimeException("please set sollanorId!");
        }
        SollanorProto.CSCheckUpdate.Builder builder = SollanorProto.CSCheckUpdate.newBuilder();
        builder.setSollanorId(sollanorId);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(201)
                .setGuid(Profile.getGUID(mContext))
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken());
    }
}
