/*
 * Sends the user's feedback text as a CSFeedback body under command 202, with the stored user id,
 * token and GUID in the header. As a NoBodyRequest it does not parse the reply body, so the
 * listener gets only the status code and a null result.
 */
package com.callarix.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.config.Profile;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class FeedbackRequest extends NoBodyRequest {
    private final Context mContext;
    private String feedbackStr = "";

    public FeedbackRequest(Context context, Response.Listener<Object> listener) {
        super(listener);
        mContext = context.getApplicationContext();
    }

    public FeedbackRequest setFeedBack(String feedback) {
        feedbackStr = feedback;
        return this;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    protected byte[] getRequestBody() {
        // Both null and empty strings are refused, so setFeedBack must supply non-empty text
        // before the request is sent.
        if (TextUtils.isEmpty(feedbackStr)) {
            throw new RuntimeException("please set feed back!");
        }
        SollanorProto.CSFeedback.Builder builder = SollanorProto.CSFeedback.newBuilder();
        builder.setComment(feedbackStr);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(202).setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken()).setGuid(Profile.getGUID(mContext));
    }
}
