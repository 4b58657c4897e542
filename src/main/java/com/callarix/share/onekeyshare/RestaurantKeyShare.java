/*
 * Restaurant share data: passes the text to BaseKeyShare, keeps the given RestaurantInfo, and
 * leaves the success hook empty.
 */
package com.callarix.share.onekeyshare;

import com.callarix.model.restaurant.RestaurantInfo;

/**
 * 餐厅页的分享数据
 */
public class RestaurantKeyShare extends BaseKeyShare {

    private RestaurantInfo mInfo;

	public RestaurantKeyShare(String text, RestaurantInfo info) {
		super(text);
        mInfo = info;
	}

    @Override
    protected void onShareSuccess() {
    }

}
