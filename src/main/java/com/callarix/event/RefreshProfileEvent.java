package com.callarix.event;

/**
 * 刷新个人资料
 */
public class RefreshProfileEvent {
}
