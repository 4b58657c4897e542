/*
 * Sends the push token given to the constructor as a CSUpdateXGToken body under command 4, with
 * the stored GUID, user id and token. No listener is set, and deliverResponse is replaced by a log
 * line, so callers get no result back.
 */
package com.callarix.net.request;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;

/**
 * 更新所属Token
 */
public class UpdateXGTokenRequest extends NoBodyRequest {
    public final static String TAG = UpdateXGTokenRequest.class.getSimpleName();

    private final String xgToken;

    public UpdateXGTokenRequest(String xgToken) {
        super(null);
        this.xgToken = xgToken;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSUpdateXGToken.Builder builder = SollanorProto.CSUpdateXGToken.newBuilder();
        builder.setXgToken(xgToken);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(4)
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken());
    }

    @Override
    protected void deliverResponse(int statusCode, Object response) {
        // This replaces the base delivery entirely; every status, failures included, is only
        // logged at warning level.
        LogUtil.w(TAG, "Update xgToken, statusCode =" + statusCode);
    }
}
