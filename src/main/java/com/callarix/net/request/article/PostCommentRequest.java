/*
 * Sends a comment on an article to the server and mirrors it in the locally cached article.
 * Callers set the text and an optional reply target through the chained setters. The overridden
 * PBRequest hooks then supply the header and body and update the user's score and cached comments.
 * deliverResponse posts a PostCommentResponse event and shows a toast.
 */
package com.callarix.net.request.article;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.config.Profile;
import com.callarix.event.PostCommentResponse;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.UserInfo;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PostCommentRequest extends PBRequest<SollanorProto.SCPostCommentRet> {

	public static final String TAG = PostCommentRequest.class.getSimpleName();
	private final Context mContext;
	private final Article mArticle;
	private String comment;
	/**
	 * -1 marks a comment that is not a reply; getRequestBody then leaves the reply id out of the
	 * body.
	 */
	private long replyUserId = -1;
	/**
	 * Never sent to the server; it only fills the cached comment and the posted event.
	 */
	private String replyUserName = "";

	public PostCommentRequest(Context context, Article article,
			Response.Listener<SollanorProto.SCPostCommentRet> listener) {
		super(SollanorProto.SCPostCommentRet.getDefaultInstance(), listener);
		mContext = context.getApplicationContext();
		mArticle = article;
		this.setRetryPolicy(new NoRetryPolicy());
	}

	public PostCommentRequest setComment(String comment) {
		this.comment = comment;
		return this;
	}

	public PostCommentRequest setReplyUserId(long replyUserId) {
		this.replyUserId = replyUserId;
		return this;
	}

	public PostCommentRequest setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
		return this;
	}

	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorProto.SCPostCommentRet body) {
		// Hands the level data from the reply to UserInfo.updateUserScore.
		UserInfo.updateUserScore(mContext, body.getSlevel());
	}

	@Override
	protected void refreshdb2(int statusCode, SollanorMessage.MsgHeader header) {
		// 更新本地存储的评论数据
		// 1.评论，文章总数commentCount+1
		mArticle.commentCount += 1;
		long loginUserId = Profile.getUserId(mContext);
		// 更新评论
		UserInfo user = UserInfo.loadByUserId(loginUserId);
		if (user == null) {
			// Without a local profile the comment cannot be cached; keep the count update.
			ArticleUtils.saveArticle(mContext, mArticle, loginUserId, null);
			return;
		}
		List<SollanorProto.CommentInfo> oldCommentInfo = PBConvertUtils.parseCommentInfoBytesToList(mArticle.comments);
		// Builds a local copy of the comment from the cached profile, with a fixed comment id and
		// the current time in whole seconds; nickname + "" gives the text "null" for a null
		// nickname rather than passing null to the builder.
		SollanorProto.CommentInfo.Builder builder = SollanorProto.CommentInfo.newBuilder().setCommentId(134132L).setCommentText(comment)
				.setTimestamp((int) (System.currentTimeMillis() / 1000)).setUserId(user.userId)
				.setUserName(user.nickname + "").setUserPicUrl(user.photopath).setReplyUserName(replyUserName)
				.setReplyUserId(replyUserId);
		// 最多只保存3条评论，已有3条时删除最旧的
		if (oldCommentInfo.size() == 3) {
			// Newest comments sit at index 0, so index 2 is the oldest: cached [C, B, A] becomes
			// [C, B] here and [new, C, B] after the insert. Only a list of exactly three is
			// trimmed.
			oldCommentInfo.remove(2);
		}
		// 2.刷新评论列表
		oldCommentInfo.add(0, builder.build());
		mArticle.comments = PBConvertUtils.commentInfoToBytes(oldCommentInfo);
		// 提交修改
		ArticleUtils.saveArticle(mContext, mArticle, loginUserId, null);
	}

	@Override
	protected void deliverResponse(int statusCode, SollanorProto.SCPostCommentRet response) {
		super.deliverResponse(statusCode, response);
		// Posted for every status code, failures included, before any toast.
		EventBus.getDefault().post(new PostCommentResponse(statusCode, replyUserName, replyUserId));
		if (statusCode == 0) {
			// Status 0 shows the success toast with the returned level, or null when there is no
			// response; 108 shows the forbidden-user toast; other codes show nothing.
			PublicUtil.showScoreToast(mContext, R.string.comment_success,
					response == null ? null : response.getSlevel());
		} else if (statusCode == 108) {
			PublicUtil.showToast(mContext, R.string.user_forbidden);
		}
	}

	@Override
	protected byte[] getRequestBody() {
		// Fails before sending when the article is null or the comment is null or empty.
		if (mArticle == null || TextUtils.isEmpty(comment))
			throw new RuntimeException("please set article and comment");

		SollanorProto.CSPostComment.Builder builder = SollanorProto.CSPostComment.newBuilder();
		builder.setArticleId(mArticle.articleId).setArtype(mArticle.arType).setComment(comment);
		if (replyUserId != -1)
			builder.setReplyUserId(replyUserId);
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(13).setUserId(Profile.getUserId(mContext)).setToken(Profile.getToken())
				.setGuid(Profile.getGUID(mContext));
	}
}
