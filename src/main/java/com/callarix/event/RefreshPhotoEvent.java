package com.callarix.event;

/**
 * 刷新已选图片
 */
public class RefreshPhotoEvent {
}
