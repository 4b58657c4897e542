/*
 * Coupon share data: passes text and title to BaseKeyShare, and its success hook does nothing.
 */
package com.callarix.share.onekeyshare;

/**
 * 优惠券分享数据
 */
public class CouponKeyShare  extends BaseKeyShare {

    public CouponKeyShare(String text, String ShareTitle) {
        super(text, ShareTitle);
    }

    @Override
    protected void onShareSuccess() {
    }

}
