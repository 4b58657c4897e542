package com.callarix.event;

/**
 * 登录失效, 需要重新登录
 */
public class ReLoginEvent {
}
