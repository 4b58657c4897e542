package com.callarix.event;

/**
 * 隐藏软键盘
 */
public class HideSoftInputEvent {

}
