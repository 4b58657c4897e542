/*
 * Requests one page of appraisals for a product. productId and anchor, set through the setters, go
 * into a CSGetPAppraise body. The header uses command id 517, with user id and GUID read through
 * the Context given at construction.
 */
package com.callarix.net.request.shop;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class GetGoodsCommentListRequest extends PBRequest<SollanorMall.SCGetPAppraiseRet> {
    private Context mContext;
    private long productId;
    private int anchor;

    public GetGoodsCommentListRequest(Context context, Response.Listener<SollanorMall.SCGetPAppraiseRet> listener) {
        super(SollanorMall.SCGetPAppraiseRet.getDefaultInstance(), listener);
        mContext = context;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    @Override
    protected byte[] getRequestBody() {
        // Fields never set are sent as 0, so skipping setProductId asks for product 0 and skipping
        // setAnchor sends anchor 0.
        return SollanorMall.CSGetPAppraise.newBuilder().setAnchor(anchor).setProId(productId).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(517)
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(mContext));
    }
}
