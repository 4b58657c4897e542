package com.callarix.event;

/**
 * 点赞
 */
public class DoLikeEvent {
}
