package com.callarix.event;

/**
 * 刷新用户的餐厅标签
 */
public class RefreshTagsForResttEvent {
}
