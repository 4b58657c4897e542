/*
 * Fetches the detail of one question. The id given to the constructor is written into a
 * CSGetQuestionDetail protobuf body, and the header carries command 43 plus the GUID, user id and
 * token read from Profile. The reply is parsed against the SCGetQuestionDetailRet default instance
 * handed to the PBRequest base.
 */
package com.callarix.net.request.QA;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetQuestionByIdRequest extends PBRequest<SollanorProto.SCGetQuestionDetailRet> {
    private int mQuestionId;

    public GetQuestionByIdRequest(int id, Response.Listener<SollanorProto.SCGetQuestionDetailRet> listener) {
        super(SollanorProto.SCGetQuestionDetailRet.getDefaultInstance(), listener);

        this.mQuestionId = id;
    }


    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetQuestionDetail.Builder body = SollanorProto.CSGetQuestionDetail.newBuilder();
        body.setQuestionId(mQuestionId);
        return body.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        // Identity fields are read from Profile whenever the base class asks for the header, not
        // when the request is constructed.
        head.setCmdId(43)
            .setGuid(Profile.getGUID(SollaNorApplication.App))
            .setUserId(Profile.getUserId(SollaNorApplication.App))
            .setToken(Profile.getToken());;
    }
}
