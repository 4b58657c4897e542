/*
 * Asks the server for the relation between the logged-in user and one other user. The body holds
 * only the other user's id, while the header carries the sender's id, token and device GUID.
 * Beyond the base class there is no response handling here; results go to the listener.
 */
package com.callarix.net.request.relation;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 获取两人之间的关系
 */
public class GetUserRelationRequest extends PBRequest<SollanorProto.SCCheckRelationRet> {
    public static final String TAG = GetUserRelationRequest.class.getSimpleName();

    private long loginUserId;

    private long otherUserId;

    /**
     * The other id arrives as an int and is widened to long. The logged-in id is read once here,
     * so a later change of profile does not alter this request's header.
     */
    public GetUserRelationRequest(int otherUserId, Response.Listener<SollanorProto.SCCheckRelationRet> listener) {
        super(SollanorProto.SCCheckRelationRet.getDefaultInstance(), listener);
        loginUserId = Profile.getUserId(SollaNorApplication.App);
        this.otherUserId = otherUserId;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSCheckUserRelation.Builder builder = SollanorProto.CSCheckUserRelation.newBuilder();
        builder.setUserId(otherUserId);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(0x0195).setUserId(loginUserId).setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
