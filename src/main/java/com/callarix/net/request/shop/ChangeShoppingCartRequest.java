/*
 * Adds a product to, or removes it from, the shopping cart on the server, then mirrors the change
 * in the local Cart singleton. The option code and product id form the CSChgShoppingCart body
 * under command id 504. merchantId is kept only for the local update. Every instance uses a
 * NoRetryPolicy, and the one-argument constructor passes a null listener.
 */
package com.callarix.net.request.shop;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.model.shop.Cart;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class ChangeShoppingCartRequest extends PBRequest<SollanorMall.SCChgShoppingCartRet> {

    private Context mContext;
    /**
     * Starts at 0 and is sent as-is if setOption is never called.
     */
    private int option = 0;
    private long goodsId;
    private long merchantId;

    public ChangeShoppingCartRequest(Context context) {
        this(context, null);
    }

    public ChangeShoppingCartRequest(Context cnt, Response.Listener<SollanorMall.SCChgShoppingCartRet> listener) {
        super(SollanorMall.SCChgShoppingCartRet.getDefaultInstance(), listener);
        mContext = cnt;
        setRetryPolicy(new NoRetryPolicy());
    }

    public ChangeShoppingCartRequest setOption(int op) {
        option = op;
        return this;
    }

    public ChangeShoppingCartRequest setGoodsId(long id) {
        goodsId = id;
        return this;
    }


    /**
     * Not part of the request body. It is passed with goodsId only to the local Cart calls in
     * refreshdb.
     */
    public ChangeShoppingCartRequest setMerchantId(long id) {
        merchantId = id;
        return this;
    }


    @Override
    protected void refreshdb(int code, SollanorMessage.MsgHeader header, SollanorMall.SCChgShoppingCartRet body) {
//    1：新增 2：删除
        if (option == 2) {
            Cart.getInstance().deleteGoods(merchantId, goodsId);
        } else if (option == 1) {
            Cart.getInstance().addToCart(merchantId, goodsId);
        }
    }

    @Override
    protected byte[] getRequestBody() {
        return SollanorMall.CSChgShoppingCart.newBuilder().setOp(option).setProId(goodsId).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder base) {
        base.setCmdId(504)
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(mContext));
    }

}
