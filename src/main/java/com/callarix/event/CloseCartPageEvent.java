package com.callarix.event;

/**
 * 关闭购物车页面(下单完成后)
 */
public class CloseCartPageEvent {
}
