/*
 * Submits a new question under command 37, with GUID, user id and token from Profile in the
 * header. The text set through setContent becomes the content field of a CSPostQuestion body. The
 * content is supplied after construction, and both a success and an error listener go to
 * NoBodyRequest.
 */
package com.callarix.net.request.QA;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class PostQuestion extends NoBodyRequest {
    private String mContent;

    public PostQuestion(Response.Listener<Object> listener, Response.ErrorListener errorlistener) {
        super(listener, errorlistener);
    }

    public  void setContent(String mContent) {
        this.mContent = mContent;
    }


    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSPostQuestion.Builder body = SollanorProto.CSPostQuestion.newBuilder();
        // mContent stays null until setContent is called, and the generated protobuf setter throws
        // NullPointerException on null, so the body cannot be built before then.
        body.setContent(mContent);
        return body.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(37)
            .setGuid(Profile.getGUID(SollaNorApplication.App))
            .setUserId(Profile.getUserId(SollaNorApplication.App))
            .setToken(Profile.getToken());;
    }
}
