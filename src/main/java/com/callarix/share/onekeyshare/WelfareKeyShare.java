/*
 * Welfare share data: passes the text to BaseKeyShare, keeps the GoodsDetail product, and leaves
 * the success hook empty.
 */
package com.callarix.share.onekeyshare;

import com.callarix.model.GoodsDetail;

/**
 * 活动的推荐菜sp分享
 */
public class WelfareKeyShare extends BaseKeyShare {

    private GoodsDetail mProduct;

    public WelfareKeyShare(String text, GoodsDetail product) {
        super(text);
        mProduct = product;
    }

    @Override
    protected void onShareSuccess() {
    }
}
