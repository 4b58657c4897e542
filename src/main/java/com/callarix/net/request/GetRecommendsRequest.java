/*
 * Requests a page of recommendations under command 42, with an anchor and a city id in the body.
 * GUID, user id and token are read through the application-wide context. setParams should be
 * called before sending; otherwise both fields go out as 0.
 */
package com.callarix.net.request;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetRecommendsRequest extends PBRequest<SollanorProto.SCGetRecommentListRet> {
    private int mAnchor;
    private int mCityId;

    public GetRecommendsRequest(Response.Listener<SollanorProto.SCGetRecommentListRet> listener) {
        super(SollanorProto.SCGetRecommentListRet.getDefaultInstance(), listener);
    }

    /**
     * Both values are copied into the body only when getRequestBody runs, so any later call made
     * before sending still takes effect.
     */
    public void setParams(int anchor, int cityId) {
        mAnchor = anchor;
        mCityId = cityId;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetRecommentList.Builder builder = SollanorProto.CSGetRecommentList.newBuilder();
        builder.setAnchor(mAnchor);
        builder.setCityID(mCityId);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(
            SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(42)
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setUserId(Profile.getUserId(SollaNorApplication.App));
    }

}
