package com.callarix.event;

/**
 * 收到用户通知(新消息)
 */
public class ReceiveUserNotifyEvent {
}
