/*
 * Submits a question whose text is fixed at construction. getRequestBody wraps the text in a
 * CSPostQuestion body, and buildRequestHeader tags it with command 37 and the current GUID, user
 * id and token from Profile. Only a success listener is given to NoBodyRequest.
 */
package com.callarix.net.request.QA;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class PostQuestionRequest extends NoBodyRequest {
    private String mContent;

    public PostQuestionRequest(String content, Response.Listener<Object> listener) {
        super(listener);
        this.mContent = content;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSPostQuestion.Builder body = SollanorProto.CSPostQuestion.newBuilder();
        // A null content makes the generated protobuf setter throw NullPointerException.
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
