/*
 * Binds one Article to a list card: author header, text, main picture with its tags and watermark,
 * title or location, like button, comment preview and topics. The constructor installs a card
 * click that bumps the glance count and opens the detail screen. setupInnerViewElements registers
 * the card with ArticleDataSyncUtil, gathers views into a ViewHolder and calls setViewHolder to
 * fill them. When a SetLikeFlagEvent arrives for the same article id, onEventMainThread swaps in
 * the event's article and refills the same holder. The showArticleType and showEssent flags are
 * read only while binding, so they take effect on the next setup or rebind.
 */
package com.callarix.app.main.card.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.ArticleDataSyncUtil;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.app.widget.ArticleListCommentsView;
import com.callarix.app.widget.ArticleTopicView;
import com.callarix.app.widget.imageview.ForArticleSquareImageView;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.app.widget.portaitview.LikedAvatarsView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.app.widget.tags.TagContainerView;
import com.callarix.config.Profile;
import com.callarix.event.SetLikeFlagEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.net.request.article.SetLikeFlagRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

public class ArticleCard extends Card {
	protected boolean showDeleteBtn = false;
	protected boolean showArticleType = false;
	protected boolean showEssent = false;
	/**
	 * Declared as FragmentActivity and hiding Card's own context field, so the constructor's cast
	 * fails with ClassCastException for any other Context, while refreshData can reach the support
	 * fragment manager.
	 */
	protected FragmentActivity mContext;
	private Article mArticle;
	private boolean isLikeLoad = true;
	/**
	 * Null until setupInnerViewElements runs, which is why onEventMainThread checks it before
	 * rebinding.
	 */
	private ViewHolder holder;
	private Resources mResources;

	public ArticleCard(Context context, Article article) {
		super(context, R.layout.adapter_article_with_comment_list);
		this.mContext = (FragmentActivity) context;
		this.mResources = mContext.getResources();
		this.mArticle = article;

		this.setOnClickListener(new OnCardClickListener() {
			@Override
			public void onClick(Card card, View view) {
				// The count is incremented only when the clicked view contains comment_count. For
				// example, a glanceCount of 12 becomes 13, the text shows 13, and then the detail
				// screen launches.
				TextView comment_count = (TextView) view
						.findViewById(R.id.comment_count);
				if (comment_count != null) {
					comment_count.setText(mResources.getString(
							R.string.article_watch_count_str,
							++mArticle.glanceCount));
				}

				// The last argument is false here and true in moreCommentListener, which is the
				// only difference between tapping the card and tapping the comment count.
				ArticleDetailActivity.launch(mContext, mArticle.articleId,
						mArticle.arType, false);
			}
		});
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		// The card is registered under the string form of the view it is being bound to.
		ArticleDataSyncUtil.getInstance().setupCard(view.toString(), this);
		// A fresh holder is built on every setup and replaces the previous one in the field that
		// the event handler uses.
		holder = new ViewHolder();
		holder.portraitView = (PortraitView) view.findViewById(R.id.head_rl);
		holder.nameView = (TextView) view.findViewById(R.id.article_nickName);

		holder.commentView = (TextView) view.findViewById(R.id.article_comment);

		holder.mImageView = (ForArticleSquareImageView) view
				.findViewById(R.id.article_tv_photo);
		holder.mTagContainerView = (TagContainerView) view
				.findViewById(R.id.tag_container);

		holder.browseCountView = (TextView) view.findViewById(R.id.comment_count);

		holder.locationView = (TextView) view.findViewById(R.id.article_location);
		holder.titleView = (TextView) view.findViewById(R.id.article_title);

		holder.typeView = (ImageView) view.findViewById(R.id.type);

		holder.ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);

		holder.likedAvatarsView = (LikedAvatarsView) view
				.findViewById(R.id.liked_avatars_view);

		holder.commentsListView = new ArticleListCommentsView(mContext,
				view.findViewById(R.id.article_comment_list_view));

		holder.line = view.findViewById(R.id.line);
		holder.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		holder.watermark = (SquareImageView) view
				.findViewById(R.id.article_watermark);

		holder.see_all_comment = (TextView) view.findViewById(R.id.see_all_comment);

		holder.likeBtn = (TextView) view.findViewById(R.id.likeBtn);

		// 话题tag
		holder.articleTopic = (ArticleTopicView) view
				.findViewById(R.id.article_topics);

		setViewHolder(holder);
	}

	/**
	 * Every optional view has its visibility set in both directions here, so calling this again on
	 * the same holder, from setup or from a like event, overwrites all earlier state.
	 */
	private void setViewHolder(ViewHolder holder) {
		// 用户头像
		holder.portraitView.setPortrait(mArticle.userId,
				PublicUtil.convertUrl(mArticle.userPicUrl, true),
				mArticle.userLevel, mArticle.userIsVerify);

		// 用户名称
		holder.nameView.setText(mArticle.authorName);

		// 浏览次数
		holder.browseCountView.setText(holder.browseCountView.getResources()
				.getString(R.string.article_watch_count_str, mArticle.glanceCount));

		// Null or empty text hides the view. Otherwise leading and trailing whitespace is trimmed
		// before display.
		if (TextUtils.isEmpty(mArticle.articleText)) {
			holder.commentView.setVisibility(View.GONE);
		} else {
			holder.commentView.setVisibility(View.VISIBLE);
			holder.commentView.setText(mArticle.articleText.trim());
		}

		// Only the first picture in picList is used. Its URL becomes the image view's tag and load
		// target, and its tag list, which is null when there are no pictures, is handed over
		// together with the tag container.
		String foodLogo = getFoodLogo(mArticle);
		holder.mImageView.setTag(foodLogo);
		holder.mImageView.setTag(holder.mTagContainerView, getFoodTags(mArticle));
		// Tag views left from an earlier bind are removed before the new picture loads.
		holder.mTagContainerView.removeTagView();
		// 设置美食主图片
		FrescoUtil.loadImageIfNeedListener(holder.mImageView, foodLogo, holder.mImageView);
		holder.watermark.setImageURI(Uri.parse(getWaterMark(mArticle)));
		setLikedAvatarsView(holder.likedAvatarsView, holder.likeBtn, mArticle);

		// An arType of 1 takes the e-buy layout, which hides type and location. Every other value
		// takes the restaurant layout.
		if (mArticle.arType == 1) {
			showEBuyInfo(holder, mArticle);
		} else {
			showRestaurantInfo(holder, mArticle);
		}

		// The right-hand badge needs both the card-level flag and the article's own flag.
		// Otherwise the drawable is cleared, so a reused title does not keep an old badge.
		if (showEssent && mArticle.isEssent) {
			Drawable drawable = mResources.getDrawable(R.drawable.pic_jing);

			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);// 设置右图标
		} else {
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}

		holder.commentsListView.setListComments(mArticle);

		// 设置点赞相关

		Log.d("Test", "mArticle.isCurUserLike=" + mArticle.isCurUserLike);

		// 设置是否点赞
		holder.likeBtn.setTag(mArticle);
		holder.likeBtn.setSelected(mArticle.isCurUserLike);
		holder.likeBtn.setText(mArticle.likeCount + " 赞");

		holder.see_all_comment.setText(mArticle.commentCount + " 评论");

		holder.see_all_comment.setTag(mArticle);
		holder.see_all_comment.setOnClickListener(moreCommentListener);
		// 评论列表
		if ((mArticle.likeUsers == null || mArticle.likeUsers.length == 0)
				&& (mArticle.comments == null || mArticle.comments.length == 0)) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		// 话题
		if (mArticle.topics != null && mArticle.topics.length > 0) {
			holder.articleTopic.setVisibility(View.VISIBLE);
			// Topics are kept as raw bytes on the article and parsed again on every bind.
			List<SollanorProto.TopicInfo> topics = PBConvertUtils.parseTopicsFromByte(mArticle.topics);
			holder.articleTopic.setTopics(topics);
		} else {
			holder.articleTopic.setVisibility(View.GONE);
		}

	}

	/**
	 * Parses picList and converts the first picture's URL. With three pictures only the first is
	 * used, and with no pictures the result is the initial empty string.
	 */
	public String getFoodLogo(Article article) {
		List<SollanorProto.PicInfo> picInfos = PBConvertUtils
				.parsePicBytesToPicInfoList(article.picList);
		String foodLogoPath = "";
		if ((picInfos != null) && (picInfos.size() != 0)) {
			foodLogoPath = PublicUtil.convertUrl(picInfos.get(0).getUrl());
		}
		return foodLogoPath;
	}

	/**
	 * Parses picList independently of getFoodLogo and takes the watermark URL of the same first
	 * picture.
	 */
	public String getWaterMark(Article article) {
		List<SollanorProto.PicInfo> picInfos = PBConvertUtils
				.parsePicBytesToPicInfoList(article.picList);
		String waterMark = "";
		if ((picInfos != null) && (picInfos.size() != 0)) {
			waterMark = PublicUtil.convertUrl(picInfos.get(0).getWaterMarkUrl());
		}
		return waterMark;
	}

	/**
	 * Unlike the two string getters, this returns null rather than an empty value when there are
	 * no pictures.
	 */
	public List<SollanorProto.PicTag> getFoodTags(Article article) {
		List<SollanorProto.PicInfo> picInfos = PBConvertUtils
				.parsePicBytesToPicInfoList(article.picList);
		if ((picInfos != null) && (picInfos.size() != 0)) {
			return picInfos.get(0).getTagsList();
		}
		return null;
	}

	/**
	 * Attached to the like button in place of likeListener when no user is logged in at bind time.
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mContext.startActivity(new Intent(mContext, OtherLoginActivity.class));
		}
	};

	private View.OnClickListener moreCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Article article = (Article) v.getTag();
			if (article != null) {
				ArticleDetailActivity.launch(mContext, article.articleId,
						article.arType, true);
			}
		}
	};

	/**
	 * The button is made unclickable before the request so repeated taps cannot queue more
	 * requests. It becomes clickable again when the request succeeds or fails.
	 */
	private View.OnClickListener likeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Article article = (Article) v.getTag();
			v.setClickable(false);
			sendLikeRequest(article, v);
		}
	};

	/**
	 * Both callbacks only restore clickability. Neither one changes the article or the like count
	 * shown.
	 */
	private void sendLikeRequest(Article article, final View doLikeBtn) {
		SetLikeFlagRequest request = new SetLikeFlagRequest(mContext, article,
				new Response.Listener<Object>() {
					@Override
					public void onResponse(int statusCode, Object response) {
						doLikeBtn.setClickable(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onError(SollaNorError error) {
						doLikeBtn.setClickable(true);
					}
				});
		SollaNorApplication.getRequestQueue().add(request);
	}

	/**
	 * Looks up the fragment tagged "tag_article_list" and asks it to send request 0. It does
	 * nothing when that fragment is not attached.
	 */
	private void refreshData() {
		// 刷新美食列表
		BaseArticleListFragment fragment;
		fragment = (BaseArticleListFragment) mContext.getSupportFragmentManager()
				.findFragmentByTag("tag_article_list");
		if (fragment != null) {
			fragment.sendRequest(0);
		}
	}

	/**
	 * The login check happens at bind time, so logging in or out afterwards changes the button's
	 * listener only on the next bind.
	 */
	private void setLikedAvatarsView(LikedAvatarsView likedAvatarsView,
			View likeBtn, Article article) {
		likedAvatarsView.setUserAvatars(article, isLikeLoad);
		if (Profile.isLogin(mContext)) {
			likeBtn.setOnClickListener(likeListener);
		} else {
			likeBtn.setOnClickListener(loginListener);
		}
	}

	/**
	 * 显示美食	江湖帖子信息
	 */
	private void showRestaurantInfo(ViewHolder holder, Article userArticle) {
		if (showArticleType) {
			holder.typeView.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(userArticle.cityName)) {
			holder.locationView.setVisibility(View.VISIBLE);
			holder.locationView.setText(userArticle.cityName);
		} else {
			holder.locationView.setVisibility(View.GONE);
		}

		// The title is hidden when ArticleUtils returns an empty or null title.
		String title = ArticleUtils.getNormalArticleDisplayTitle(userArticle);
		if (!TextUtils.isEmpty(title)) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(title);
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示源购信息
	 */
	private void showEBuyInfo(ViewHolder holder, Article article) {
		// 源购列表不显示餐厅类型
		holder.typeView.setVisibility(View.GONE);
		// 源购列表不显示餐厅位置
		holder.locationView.setVisibility(View.GONE);
		// 显示美食名称
		String name = ArticleUtils.getEBuyFoodName(article);
		if (TextUtils.isEmpty(name)) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(name);
		}
	}

	/**
	 * 接受SetLikeFlagEvent 来更新视图
	 * 
	 * @param event
	 */
	public void onEventMainThread(SetLikeFlagEvent event) {
		// Comparing longValue() compares the numeric ids. Using == on two Long objects would
		// compare references and could miss a match.
		if (mArticle.articleId.longValue() == event.mArticle.articleId.longValue()) {
			// The event's article replaces the stored one, so later clicks, tags and rebinds all
			// use the updated like state.
			mArticle = event.mArticle;
			if (this.holder != null) {
				setViewHolder(this.holder);
			}
		}
	}

	public void showDeleteBtn(boolean isShow) {
		showDeleteBtn = isShow;
	}

	/**
	 * Only stores the flag, which showRestaurantInfo reads, so it must be called before binding to
	 * have an effect.
	 */
	public void showArticleType(boolean show) {
		showArticleType = show;
	}

	/**
	 * Read in setViewHolder together with the article's isEssent to decide whether the title shows
	 * a badge.
	 */
	public void showEssent(boolean show) {
		showEssent = show;
	}

	/**
	 * Keeps the looked-up views so a like event can refill the card without searching the view
	 * tree again.
	 */
	static class ViewHolder {
		PortraitView portraitView;
		TextView nameView;
		TextView commentView;

		TextView browseCountView;
		TextView locationView;

		TagContainerView mTagContainerView;
		ForArticleSquareImageView mImageView;
		TextView titleView;
		ImageView typeView;
		RatingBar ratingbar;

		LikedAvatarsView likedAvatarsView;

		ArticleListCommentsView commentsListView;
		View line;

		SquareImageView watermark;

		TextView see_all_comment;

		TextView likeBtn;

		ArticleTopicView articleTopic;

	}
}
