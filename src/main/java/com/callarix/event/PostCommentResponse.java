package com.callarix.event;

/**
 * 发表评论的结果: 状态码和被回复人
 */
public class PostCommentResponse {

    public final int statusCode;
    public final String replyUserName;
    public final long replyUserId;

    public PostCommentResponse(int statusCode, String replyUserName, long replyUserId) {
        this.statusCode = statusCode;
        this.replyUserName = replyUserName;
        this.replyUserId = replyUserId;
    }
}
