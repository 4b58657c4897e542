/*
 * Loads one page of a restaurant's reviews. The caller sets the restaurant id and the anchor
 * through chained setters before queuing; both default to 0. On the reply, anchor 0 first clears
 * the stored reviews for that restaurant, so the first page replaces the cache and later pages are
 * saved alongside what is already there.
 */
package com.callarix.net.request.restaurant;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.restaurant.ResttaurantAppraiseUtil;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

/**
 * 抓取该餐厅的评论信息
 */
public class GetResttAppraiseRequest extends PBRequest<SollanorProto.SCGetResttAppraiseRet> {
    /**
     * The restaurant whose reviews are cleared and saved; it must be set before queuing, or id 0
     * is used.
     */
    private long mResttId;

    private int mAnchor;

    public GetResttAppraiseRequest(Response.Listener<SollanorProto.SCGetResttAppraiseRet> listener) {
        super(SollanorProto.SCGetResttAppraiseRet.getDefaultInstance(), listener);
    }

    public GetResttAppraiseRequest setAnchor(int anchor) {
        mAnchor = anchor;
        return this;
    }

    public GetResttAppraiseRequest setResttId(long ResttId) {
        mResttId = ResttId;
        return this;
    }

    @Override
    protected void refreshdb(int resultCode, SollanorMessage.MsgHeader header, SollanorProto.SCGetResttAppraiseRet body) {
        // Unlike its siblings, this neither calls super.refreshdb nor checks resultCode, so
        // clearing and saving run for every reply that reaches here.
        if (mAnchor == 0) {
            ResttaurantAppraiseUtil.clearResttAppraise(mResttId);
        }
        ResttaurantAppraiseUtil.saveAppraises(mResttId, body.getAppraisesList());
    }

    @Override
    protected byte[] getRequestBody() {
        // The body carries the anchor and restaurant id exactly as they stand when the request is
        // sent.
        return SollanorProto.CSGetResttAppraise.newBuilder().setAnchor(mAnchor).setResttId(mResttId).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(0x001b).setUserId(Profile.getUserId(SollaNorApplication.App)).setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
