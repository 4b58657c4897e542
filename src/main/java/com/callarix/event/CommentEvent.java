package com.callarix.event;

/**
 * 回复某人的评论: 被回复人的昵称和id
 */
public class CommentEvent {

    public final String replyName;
    public final long replyUserId;

    public CommentEvent(String replyName, long replyUserId) {
        this.replyName = replyName;
        this.replyUserId = replyUserId;
    }
}
