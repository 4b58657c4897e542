package com.callarix.event;

/**
 * 刷新微吃
 */
public class RefreshArticleEvent {

}
