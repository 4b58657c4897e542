/*
 * Fetches one page of users registered through invitation, under command 119, with the stored
 * token, GUID and user id in the header. The anchor given at construction is the only body field.
 * The result goes straight to the listener and nothing is saved locally.
 */
package com.callarix.net.request.user;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 获取通过邀请注册的用户列表
 *
 */
public class GetInviteUsersRequest extends PBRequest<SollanorProto.SCGetInviteRegUsersRet> {
    
    /**
     * Fixed for the life of the request, so a new request is built for each page.
     */
    private int mAnchor;
    
    /**
     * @param achor  本次需要获取的下一页anchor
     * @param listener
     */
    public GetInviteUsersRequest(int achor, Response.Listener<SollanorProto.SCGetInviteRegUsersRet> listener) {
        super(SollanorProto.SCGetInviteRegUsersRet.getDefaultInstance(), listener);
        mAnchor = achor;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetInviteRegUsers.Builder builder = SollanorProto.CSGetInviteRegUsers.newBuilder();
        // Sent exactly as the caller supplied it; its value is not checked.
        builder.setAnchor(mAnchor);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(119).setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App))
        .setUserId(Profile.getUserId(SollaNorApplication.App));
    }

}
