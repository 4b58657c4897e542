package com.callarix.event;

/**
 * 微信支付结果: 微信返回的错误码, 0 为支付成功
 */
public class WXPayResultEvent {

    public final int errCode;

    public WXPayResultEvent(int errCode) {
        this.errCode = errCode;
    }

    public boolean success() {
        return errCode == 0;
    }
}
