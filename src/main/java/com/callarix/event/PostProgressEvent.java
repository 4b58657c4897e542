package com.callarix.event;

/**
 * 发布动态的进度: 总步数和已完成的步数
 */
public class PostProgressEvent {

    public final int total;
    public final int progress;

    public PostProgressEvent(int total, int progress) {
        this.total = total;
        this.progress = progress;
    }
}
