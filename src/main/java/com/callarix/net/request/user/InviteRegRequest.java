/*
 * Sends an invitation-registration call under command 118 that uses only the header: the stored
 * token, GUID and user id. The parsed SCInviteRegRet goes to the listener, failures go to the
 * error listener, and nothing is stored locally.
 */
package com.callarix.net.request.user;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class InviteRegRequest extends PBRequest<SollanorProto.SCInviteRegRet>{

    public InviteRegRequest(Response.Listener<SollanorProto.SCInviteRegRet> listener, Response.ErrorListener errorListener) {
        super(SollanorProto.SCInviteRegRet.getDefaultInstance(), listener, errorListener);
    }

    @Override
    protected byte[] getRequestBody() {
        // Returns null instead of an encoded message, so the call has no body fields.
        return null;
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(118).setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App))
        .setUserId(Profile.getUserId(SollaNorApplication.App));
    }

}
