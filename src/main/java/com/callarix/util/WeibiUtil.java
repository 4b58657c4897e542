/*
 * Holds the user's coin balance in a lazily created singleton, refreshes it with a network request
 * and notifies registered listeners when a reply arrives. sendGetWeibiRequest queues a request
 * whose GetCoinListener writes the returned amount into weibi. It then calls onWeibiChange on each
 * listener in registration order. getWeibiCost reads that cached balance to format a price.
 */
package com.callarix.util;

import com.callarix.app.SollaNorApplication;
import com.callarix.net.request.shop.GetUserWeibiRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorCoin;

import java.util.ArrayList;
import java.util.List;

public class WeibiUtil {

    private static WeibiUtil instance;

    /**
     * Created on first call and reused afterwards.
     */
    public static WeibiUtil getInstance() {
        if (instance == null) {
            instance = new WeibiUtil();
        }
        return instance;
    }


    /**
     * Last balance received; 0 until the first non-null reply.
     */
    public int weibi;
    private List<OnWeibiLoaderListener> callbacks = new ArrayList<OnWeibiLoaderListener>();

    public void register(OnWeibiLoaderListener callback) {
        // Duplicates are not checked, so a listener registered twice is notified twice.
        callbacks.add(callback);
    }

    public void unRegist(OnWeibiLoaderListener callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public void sendGetWeibiRequest() {
        GetUserWeibiRequest request = new GetUserWeibiRequest(new GetCoinListener());
        SollaNorApplication.getRequestQueue().add(request);
    }

    /**
     * Picks one of three amounts. If the balance exceeds infaceCost, the result is infaceCost
     * itself. Otherwise, if infaceCost is below 1, it is 0. Otherwise it is the balance converted
     * by weibiExchangeToRMB. E.g. weibi 500 and infaceCost 300 yields 300, formatted by
     * convertPrice.
     */
    public String getWeibiCost(int infaceCost) {
        int weibi_cost_rmb = PriceUtil.weibiExchangeToRMB(weibi);
        if (weibi > infaceCost) {
            weibi_cost_rmb = infaceCost;
        } else if (infaceCost < 1) {
            weibi_cost_rmb = 0;
        }
        return PriceUtil.convertPrice(weibi_cost_rmb, 0);
    }

    class GetCoinListener implements Response.Listener<SollanorCoin.SCCoinGetRet> {
        @Override
        public void onResponse(int statusCode, SollanorCoin.SCCoinGetRet response) {
            // A null reply leaves the cached balance unchanged and notifies no one.
            if (response != null) {
                weibi = response.getAmount();
                if (callbacks.size() > 0) {
                    for (int i = 0; i < callbacks.size(); i ++) {
                        OnWeibiLoaderListener cb = callbacks.get(i);
                        cb.onWeibiChange();
                    }
                }
            }
        }
    }

    public interface OnWeibiLoaderListener {
        public void onWeibiChange();
    }
}
