package com.callarix.xgpush.pojo;

import java.io.Serializable;

/**
 * Gson fills these fields by name from the text message's custom content, so renaming a field
 * breaks parsing of that key.
 */
public class CustomMessageContent implements Serializable {

    public String msgTitle; // 消息标题

    public String msgContent; // 消息内容

    /**
     * opflag picks the screen opened from the notification and also serves as its notification id.
     */
    public int opflag; // 0：点赞  1:收藏  2:喜欢  3:晒  4:消息  5:删除喜欢  6：删除收藏    7:有人关注推送消息   8：删除点赞   9  自动发送节日贺卡  10 VIP显示邀请码   11取消关注 12配送服务通知  13后台返现  14达到有效分享次数活动消息推送  15邀请码购买成功消息推送
    // 16 -- 本人赞，自己收藏，自己喜欢的消息推送
    // 17 -- 有新菜品和折扣   18--别人回答我提出的问题  19---美食设计大赛活动消息推送  20--节日活动消息推送
    public long articleId; // 文章ID

    public long dstUserId; // 目标用户ID

    public long srcUserId; // 源用户ID
    public long resttId; // 饭店id

    public String orderId; // 订单id

    public int artype; // 晒图、照片类型

    public String srcNickName; // 源用户昵称

    public String srcUserPicUrl; // 源用户头像

    public int srcUserIsV; // 源用户是否是V

    public String replyToNickName; // 目标用户昵称

    public String comment; // 评论内容

    public String content; // 评论内容

    public String title; // 文章标题

    public String merchantNickName; // 商家昵称

    public String merchantPicUrl; // 商家头像

    public long addvircoin; //虚拟币
    
    public long msgid; //消息id
    
    public long replyToUserId;
    
    /**
     * postNotification puts this field, not orderId, into the "orderId" extra.
     */
    public String morderId;//订单id
    
    public int questionId;// 损友圈问题id

    public ScoreLevel scoreLevel;

}
