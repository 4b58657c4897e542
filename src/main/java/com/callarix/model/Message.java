/*
 * Maps one user notification onto a row of the local "message" table, persisted through
 * ActiveAndroid's Model base class. The COL_ constants name each column for use in queries. A
 * Message is built by one of two static factories: UserNotifyToMessage reads a protobuf
 * SCUserNotify, and customContentToMessage reads a CustomMessageContent object plus separately
 * supplied body text. Both factories mark the result unread. Neither factory saves the row.
 */
package com.callarix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callarix.pb.SollanorProto;
import com.callarix.xgpush.pojo.CustomMessageContent;

import java.util.Date;

@Table(name = "message", id = "_id")
public class Message extends Model {

	public static final String TABLE_NAME = "message";

	public static final String COL_SRC_USER_ID = "src_user_id";
	public static final String COL_DST_USER_ID = "dst_user_id";
	public static final String COL_ARTICLE_ID = "article_id";
	public static final String COL_COMMENT = "comment";
	public static final String COL_IS_READ = "is_read";
	public static final String COL_OPFLAG = "opflag";
	public static final String COL_ARTYPE = "artype";
	public static final String COL_TITLE = "title";
	public static final String COL_CONTENT = "content";
	public static final String COL_SRC_USER_PIC_URL = "src_user_pic_url";
	public static final String COL_SRC_NICK_NAME = "src_nick_name";
	public static final String COL_SRC_USER_ISVERIFY = "src_user_is_verify";// 0：不是认证用户，1：是认证用户
	public static final String COL_REPLY_TO_USER_ID = "reply_to_user_id";
	public static final String COL_REPLY_TO_NICK_NAME = "reply_to_nick_name";
	public static final String COL_ORDER_ID = "pay_order_id";
	public static final String COL_CHILD_ORDER_ID = "child_order_id";
	public static final String COL_MERCHANT_NICK_NAME = "merchant_nick_name";
	public static final String COL_MERCHANT_PIC_URL = "merchant_pic_url";
	public static final String COL_MSG_ID = "msg_id";
	public static final String COL_MSG_TITLE = "msg_title";
	public static final String COL_MSG_CONTENT = "msg_content";
	public static final String COL_ADD_VIRCOIN = "add_vircoin";
	public static final String COL_RECEVER_TIME = "recever_time";
	public static final String COL_RESTT_ID = "rest_id";
	public static final String COL_QUESTION_ID = "question_id";

	@Column(name = COL_SRC_USER_ID)
	public Long srcUserId;
	@Column(name = COL_DST_USER_ID)
	public Long dstUserId;
	@Column(name = COL_ARTICLE_ID)
	public Long articleId;
	@Column(name = COL_COMMENT)
	public String comment;
	@Column(name = COL_IS_READ)
	public boolean isRead;
	@Column(name = COL_OPFLAG)
	public int opflag;
	@Column(name = COL_ARTYPE)
	public int arType;
	@Column(name = COL_TITLE)
	public String title;
	@Column(name = COL_CONTENT)
	public String content;
	@Column(name = COL_SRC_USER_PIC_URL)
	public String srcUserPicUrl;
	@Column(name = COL_SRC_NICK_NAME)
	public String srcNickName;
	@Column(name = COL_SRC_USER_ISVERIFY)
	public boolean isVerify;
	@Column(name = COL_REPLY_TO_USER_ID)
	public Long replyToUserId;
	@Column(name = COL_REPLY_TO_NICK_NAME)
	public String replyToNickName;
	@Column(name = COL_ORDER_ID)
	public String payOrderId;
	@Column(name = COL_CHILD_ORDER_ID)
	public String childOrderId;
	@Column(name = COL_MERCHANT_NICK_NAME)
	public String merchantNickName;
	@Column(name = COL_MERCHANT_PIC_URL)
	public String merchantPicUrl;
	/**
	 * msgId is unique with REPLACE on conflict, so saving a second Message with the same msgId
	 * overwrites the earlier row instead of adding a duplicate.
	 */
	@Column(name = COL_MSG_ID,onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	public long msgId;
	@Column(name = COL_MSG_TITLE)
	public String msgTitle;
	@Column(name = COL_MSG_CONTENT)
	public String msgContent;
	@Column(name = COL_ADD_VIRCOIN)
	public long addVircoin;
	/**
	 * Initialised when the object is constructed, so a message built by either factory carries the
	 * time it was created here.
	 */
	@Column(name = COL_RECEVER_TIME)
	private Date receverTime = new Date();

	/**
	 * Uses the same "rest_id" column name that COL_RESTT_ID holds.
	 */
	@Column(name = "rest_id")
	public long resttId;

	@Column(name = "question_id")
	public int questionId;

	/**
	 * Copies every field of the protobuf notification onto a new unread Message. Numeric fields
	 * are copied through their getters directly. Each optional text field goes through a
	 * has-check.
	 */
	public static Message UserNotifyToMessage(SollanorProto.SCUserNotify userNotify) {
		Message message = new Message();
		message.articleId = userNotify.getArticleId();
		message.opflag = userNotify.getOpflag();
		message.dstUserId = userNotify.getDstUserId();
		message.srcUserId = userNotify.getSrcUserId();
		// When the notification omits a text field, "" is stored, so these columns hold a string
		// rather than whatever the getter would return for an absent field.
		message.srcNickName = userNotify.hasSrcNickName() ? userNotify.getSrcNickName() : "";
		message.srcUserPicUrl = userNotify.hasSrcUserPicUrl() ? userNotify.getSrcUserPicUrl() : "";
		message.comment = userNotify.hasComment() ? userNotify.getComment() : "";
		message.isRead = false;
		message.arType = userNotify.getArtype();
		message.title = userNotify.hasTitle() ? userNotify.getTitle() : "";
		message.content = userNotify.hasContent() ? userNotify.getContent() : "";
		// The protobuf side supplies the verified flag as a boolean, so it is copied directly. The
		// custom-content factory has to convert an int instead.
		message.isVerify = userNotify.getSrcUserIsv();
		message.replyToUserId = userNotify.getReplyToUserId();
		message.replyToNickName = userNotify.hasReplyToNickName() ? userNotify.getReplyToNickName() : "";
		message.payOrderId = userNotify.hasOrderId() ? userNotify.getOrderId() : "";
		message.childOrderId = userNotify.hasMorderId() ? userNotify.getMorderId() : "";
		message.merchantNickName = userNotify.hasMerchantNickName() ? userNotify.getMerchantNickName() : "";
		message.merchantPicUrl = userNotify.hasMerchantPicUrl() ? userNotify.getMerchantPicUrl() : "";
		// This id drives the unique REPLACE rule on msg_id, so two notifications carrying the same
		// msgid end up as a single row.
		message.msgId = userNotify.getMsgid();
		message.msgTitle = userNotify.hasMsgTitle() ? userNotify.getMsgTitle() : "";
		message.msgContent = userNotify.hasMsgContent() ? userNotify.getMsgContent() : "";
		message.addVircoin = userNotify.getAddvircoin();
		message.resttId = userNotify.getResttId();
		message.questionId = userNotify.getQuestionId();
		return message;
	}

	/**
	 * Copies the push payload field by field onto a new unread Message. Unlike the protobuf
	 * factory, it does no has-checks, so a null string in the payload stays null here.
	 */
	public static Message customContentToMessage(CustomMessageContent userNotify,
			String msgContent) {
		Message message = new Message();
		message.articleId = userNotify.articleId;
		message.opflag = userNotify.opflag;
		message.dstUserId = userNotify.dstUserId;
		message.srcUserId = userNotify.srcUserId;
		message.srcNickName = userNotify.srcNickName;
		message.srcUserPicUrl = userNotify.srcUserPicUrl;
		message.comment = userNotify.comment;
		message.isRead = false;
		message.arType = userNotify.artype;
		message.title = userNotify.title;
		message.content = userNotify.content;
		// Only the value 1 maps to true. For example, 0, 2 or -1 all give false.
		message.isVerify = userNotify.srcUserIsV == 1 ? true : false;
		message.replyToUserId = userNotify.replyToUserId;
		message.replyToNickName = userNotify.replyToNickName;
		message.payOrderId = userNotify.orderId;
		message.childOrderId = userNotify.morderId;
		message.merchantNickName = userNotify.merchantNickName;
		message.merchantPicUrl = userNotify.merchantPicUrl;
		message.msgId = userNotify.msgid;
		message.msgTitle = userNotify.msgTitle;
		// The body comes from the msgContent argument rather than the payload object, so the
		// caller decides what text is stored in msg_content.
		message.msgContent = msgContent;
		message.addVircoin = userNotify.addvircoin;
		message.resttId = userNotify.resttId;
		message.questionId = userNotify.questionId;
		return message;
	}
}
