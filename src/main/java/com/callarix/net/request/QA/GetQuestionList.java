/*
 * Requests a page of the question list. setAnchor stores a paging anchor, which getRequestBody
 * writes into a CSGetQuestionList body. The header uses command 36 with GUID, user id and token
 * from Profile. The base receives the SCGetQuestionListRet default instance as its parse prototype
 * and a null third argument.
 */
package com.callarix.net.request.QA;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetQuestionList extends PBRequest<SollanorProto.SCGetQuestionListRet> {
    /**
     * Starts at 0, so the body asks from anchor 0 when setAnchor is never called.
     */
    private int mAnchor = 0;
    public GetQuestionList(Response.Listener<SollanorProto.SCGetQuestionListRet> listener) {
        super(SollanorProto.SCGetQuestionListRet.getDefaultInstance(), listener, null);
    }


    public void setAnchor(int anchor) {
        this.mAnchor = anchor;
    }


    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetQuestionList.Builder body = SollanorProto.CSGetQuestionList.newBuilder();
        body.setAnchor(mAnchor);
        return body.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(36)
            .setGuid(Profile.getGUID(SollaNorApplication.App))
            .setUserId(Profile.getUserId(SollaNorApplication.App))
            .setToken(Profile.getToken());;
    }
}
