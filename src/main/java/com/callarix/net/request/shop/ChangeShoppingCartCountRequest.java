/*
 * Changes how many of one product sit in the shopping cart, then updates the local Cart singleton
 * from the reply. The body sends only the product id and the requested count, under command id
 * 506. merchantId is never sent; it is used only to locate the entry in the local cart. User id
 * and GUID are looked up through the Context passed at construction.
 */
package com.callarix.net.request.shop;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.model.shop.Cart;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class ChangeShoppingCartCountRequest extends PBRequest<SollanorMall.SCChgShoppingCartCountRet> {
    private Context mContext;
    private long goodsId;
    private int count;
    /**
     * Used only in refreshdb, together with goodsId, to address the local cart entry. An unset
     * value is 0.
     */
    private long merchantId;

    public ChangeShoppingCartCountRequest(Context cnt, Response.Listener<SollanorMall.SCChgShoppingCartCountRet> listener) {
        super(SollanorMall.SCChgShoppingCartCountRet.getDefaultInstance(), listener);
        mContext = cnt;
    }

    public ChangeShoppingCartCountRequest setGoodsId(long id) {
        goodsId = id;
        return this;
    }

    public ChangeShoppingCartCountRequest setCount(int cnt) {
        count = cnt;
        return this;
    }


    public ChangeShoppingCartCountRequest setMerchantId(long id) {
        merchantId = id;
        return this;
    }


    @Override
    protected void refreshdb(int code, SollanorMessage.MsgHeader header, SollanorMall.SCChgShoppingCartCountRet body) {
        // The local count comes from the server's reply, not from the count field. If the request
        // asks for 5 and the reply says 3, the cart records 3.
        Cart.getInstance().changeGoodsCount(merchantId, goodsId, body.getCount());
    }

    @Override
    protected byte[] getRequestBody() {
        return SollanorMall.CSChgShoppingCartCount.newBuilder().setProId(goodsId).setCount(count).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder base) {
        base.setCmdId(506)
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(mContext));
    }

}
