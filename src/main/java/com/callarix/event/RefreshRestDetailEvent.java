package com.callarix.event;

/**
 * 刷新餐厅详情
 */
public class RefreshRestDetailEvent {
}
