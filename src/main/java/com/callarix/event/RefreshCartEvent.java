package com.callarix.event;

/**
 * 刷新购物车
 */
public class RefreshCartEvent {
}
