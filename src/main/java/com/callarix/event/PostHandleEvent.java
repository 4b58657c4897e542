package com.callarix.event;

/**
 * 发布动态的处理阶段: 0 开始发布, 1 发布成功
 */
public class PostHandleEvent {

    public final int type;

    public PostHandleEvent(int type) {
        this.type = type;
    }
}
