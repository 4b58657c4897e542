/*
 * Throttles pay clicks: beginPay calls the subclass's doPay only when more than
 * MIN_CLICK_DELAY_TIME milliseconds have passed since the last accepted call.
 */
package com.callarix.app.orders.callback;

/**
 * 支付底层callback，避免重复点击支付发送多次请求
 *
 */
public abstract class BeginPayCallback {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    /**
     * 点击支付，这里初步避开快速点击
     * */
    public void beginPay() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            doPay();
        }
    }

    /**
     * 调用支付过程
     * */
    public abstract void doPay();
}
