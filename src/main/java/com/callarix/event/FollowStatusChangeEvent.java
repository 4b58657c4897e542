package com.callarix.event;

/**
 * 关注关系发生变化
 */
public class FollowStatusChangeEvent {
}
