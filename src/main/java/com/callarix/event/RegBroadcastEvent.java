package com.callarix.event;

/**
 * 注册完成进入首页: 注册赠送的礼品值
 */
public class RegBroadcastEvent {

    public final int giftVal;

    public RegBroadcastEvent(int giftVal) {
        this.giftVal = giftVal;
    }
}
