/*
 * Loads a page of the product list and caches it in the local Goods table. anchor and searchType
 * go into a CSGetProductList body under command id 501. refreshdb writes the returned items, and
 * the anchor value decides whether the old cache is cleared first.
 */
package com.callarix.net.request.shop;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.callarix.config.Profile;
import com.callarix.model.Goods;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class GetGoodsListRequest extends PBRequest<SollanorMall.SCGetProductListRet> {
    private Context mContext;
    private int anchor;
    private int searchType;

    public GetGoodsListRequest(Context context, Response.Listener<SollanorMall.SCGetProductListRet> listener) {
        super(SollanorMall.SCGetProductListRet.getDefaultInstance(), listener);
        // Holds the application context instead of the caller's, because the request keeps it for
        // Profile lookups when building the header.
        mContext = context.getApplicationContext();
    }

    public void setAnthor(int anth) {
        anchor = anth;
    }


    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    protected void refreshdb(int code, SollanorMessage.MsgHeader header, SollanorMall.SCGetProductListRet body) {
        // first page replaces the cached goods
        if (anchor == 0) {
            // Example: anchor 0 deletes every Goods row and then saves the reply's items. A later
            // anchor such as 20 skips the delete and only calls saveProductItems on top of the
            // rows already cached.
            new Delete().from(Goods.class).execute();
        }
        Goods.saveProductItems(body.getPitemsList());
    }


    @Override
    protected byte[] getRequestBody() {
        return SollanorMall.CSGetProductList.newBuilder().setAnchor(anchor).setSearchType(searchType).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(501)
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(mContext));
    }
}
