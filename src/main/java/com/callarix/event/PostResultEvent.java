package com.callarix.event;

/**
 * 发布动态的结果: 本地发布id, 是否成功; 成功时带服务器返回的动态id
 */
public class PostResultEvent {

    public final long postId;
    public final boolean success;
    public long articleId;

    public PostResultEvent(long postId, boolean success) {
        this.postId = postId;
        this.success = success;
    }
}
