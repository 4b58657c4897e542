/*
 * Shows one article as a vertical list of cards, fed from two sources. A CursorLoader reads the
 * article row from the local content provider. The first row delivered builds every card. Later
 * deliveries only refresh the like state. Comments come from the network page by page and are
 * appended after the like card. A RefreshDataEvent from EventBus restarts the loader and
 * re-requests the article detail, and a posted comment is inserted at insertPosition, directly
 * below the like card.
 */
package com.callarix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.api.ApiRequests;
import com.callarix.app.card.article.ArticleContentCard;
import com.callarix.app.card.article.ArticleDetailCard;
import com.callarix.app.card.article.ArticleInfoCard;
import com.callarix.app.card.article.CommentCard;
import com.callarix.app.card.article.EmptyCommentCard;
import com.callarix.app.card.article.FoodDetailCard;
import com.callarix.app.card.article.LikeCard;
import com.callarix.app.card.article.PicCard;
import com.callarix.app.widget.PullToRefreshCardListView;
import com.callarix.app.widget.dialog.DialogHelper;
import com.callarix.config.AppConfig2;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleLoaders;
import com.callarix.model.UserInfo;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.network.request.ProtoRequest;
import com.callarix.pb.NetworkResponse;
import com.callarix.pb.SollanorProto;
import com.callarix.share.ShareUtil;
import com.callarix.util.CommonUtils;
import com.callarix.util.KeyboardUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticleDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks {
	final String TAG2 = ArticleDetailActivity.class.getSimpleName();

	Article article;
	ImageView likeButton;
	EditText commentEditText;
	int articleType;
	/**
	 * Read from the intent extra article_id, with -1 when the extra is missing.
	 */
	long articleId;
	Context context;
	NetworkManager requestManager;
	CommentsCallback commentsCallback;
	String replyText;
	/**
	 * Offset sent with the comments request; with pageSize 10 and offset 0 the request covers the
	 * first ten comments.
	 */
	int commentOffset = 0;
	/**
	 * Also the threshold for paging: a returned page shorter than this means there are no more
	 * comments.
	 */
	int pageSize = 10;
	PullToRefreshCardListView cardListView;
	// 用于判断填补评论listview的card的位置
	private int insertPosition;
	private View rootView;
	private CardArrayAdapter cardAdapter;
	/**
	 * Comment IDs already shown as cards; CommentsCallback skips any ID found here so overlapping
	 * pages add no duplicate cards.
	 */
	private List<Long> commentIds;

	private LikeCard likeCard;
	private EmptyCommentCard emptyCommentCard;

	boolean commentsLoading = false;
	boolean pendingRefresh = false;
	/**
	 * Becomes true in bindArticle, after which loader results only update like state instead of
	 * rebuilding cards.
	 */
	private boolean hasArticle = false;
	/**
	 * Stays true until the first cursor result is handled, and decides whether an empty cursor
	 * triggers a request or closes the screen.
	 */
	private boolean firstLoad = true;

	boolean commentsLoaded = true;
	/**
	 * Set by CommentsCallback: true after a null response or a full page, false after an error or
	 * a short page.
	 */
	boolean hasMoreComments = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		context = this;
		commentEditText = (EditText) findViewById(R.id.editText);
		likeButton = (ImageView) findViewById(R.id.like_btn);
		cardListView = (PullToRefreshCardListView) findViewById(R.id.card_list);
		// 创建用于显示列表卡片的Adapter
		ArrayList<Card> cards = new ArrayList<Card>();
		cardAdapter = new CardArrayAdapter(this, cards);
		cardListView.setAdapter(cardAdapter);
		// Only a pull at the bottom of the list fires the refresh listener, which fits appending
		// further comment pages.
		cardListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		rootView = findViewById(android.R.id.content);

		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon,
				R.string.food_detail, R.drawable.share_icon, 0);
		bindListeners();
		// 获取ArticleId和type
		articleId = getIntent().getLongExtra("article_id", -1);
		articleType = getIntent().getIntExtra("article_type", 0);
		requestManager = NetworkManager.getInstance(this);
		commentsCallback = new CommentsCallback(this);
		commentEditText.setCursorVisible(false);
		commentIds = new ArrayList<Long>();
		// Registration lets onEventMainThread receive RefreshDataEvent; it is matched by the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		// Loader id 0 with this activity as callbacks leads to onCreateLoader and then
		// onLoadFinished, which hands the cursor to onCursorLoaded.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Despite its name, this queues an article detail request built by
	 * ApiRequests.getArticleDetail with the given pull and reload flags, handled by
	 * ArticleLoadCallback.
	 */
	private void requestComments(boolean pull, boolean reload) {
		ProtoRequest networkRequest = ApiRequests.getArticleDetail(context, articleId,
				articleType, pull, reload, null,
				new ArticleLoadCallback(this));
		requestManager.addRequest(networkRequest);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread by the EventBus method-name convention. hasArticle is already true,
	 * so the restarted loader only updates like state; the detail request is forced with pull and
	 * reload both true.
	 */
	public void onEventMainThread(RefreshDataEvent event) {
		getSupportLoaderManager().restartLoader(0, null, this);
		requestComments(true, true);
	}

	/**
	 * Card order: picture cards plus the content card, then the info, detail and like cards, then
	 * comments. For example, 3 pictures give 4 cards, info makes 5, detail 6, like 7, so
	 * insertPosition becomes 7.
	 */
	private void bindArticle(Article article) {
		hasArticle = true;
		List<Card> cards = createPicCards(article);
		cardAdapter.addAll(cards);
		// 第二步--添加基本信息的Card
		// 不同的分类信息设置不同的样式
		ArticleInfoCard articleCard = new ArticleInfoCard(
				this, article);
		cardAdapter.add(articleCard);

		Card detailCard = createDetailCard(article);
		cardAdapter.add(detailCard);

		likeCard = new LikeCard(this, article.likeUser,
				article.likeCount);
		cardAdapter.add(likeCard);

		// 计算填充List的位置
		insertPosition = cardAdapter.getCount();
		// 添加评论列表
		if (article.commentCount == 0) {
			emptyCommentCard = new EmptyCommentCard(context);
			cardAdapter.add(emptyCommentCard);
		} else {
			NetworkRequest networkRequest = ApiRequests.getComments(this,
					article.articleId, article.arType, commentOffset, pageSize,
					commentsCallback);
			requestManager.addRequest(networkRequest);
		}
		// 配置likeButton
		if (article.isCurUserLike) {
			likeButton.setImageResource(R.drawable.like_button);
		} else {
			likeButton.setImageResource(R.drawable.dislike_button);
		}
		// The like listener is attached only here, so the button does nothing until an article has
		// been bound.
		likeButton.setOnClickListener(likeClickListener);
	}

	private Card createDetailCard(Article article) {
		// arType 1 gets the food layout; every other value gets the generic detail card.
		if (article.arType == 1) {
			return new FoodDetailCard(this, article);
		} else {
			return new ArticleDetailCard(this, article);
		}
	}

	/**
	 * Relies on likeCard from bindArticle; onCursorLoaded calls this only when hasArticle is true,
	 * which bindArticle sets.
	 */
	private void updateLikeState(Article article) {
		likeCard.setLikeCount(article.likeCount);
		if (article.isCurUserLike) {
			likeButton.setImageResource(R.drawable.like_button);
		} else {
			likeButton.setImageResource(R.drawable.dislike_button);
		}
	}

	View.OnClickListener likeClickListener = new LikeClickListener(this);

	@Override
	public void onDelete() {
		// Deletion is offered only to the article's owner. The confirmation dialog's listener does
		// the actual work.
		if (article.userId == AppConfig2.getUserId(context)) {
			// 删除逻辑
			DialogHelper.setListener(new DeleteConfirmListener(this));
			DialogHelper.show(context, "", getString(R.string.delete_confirm));
		}
	}

	@Override
	public void onShare() {
		// Logged-in users get the share sheet and an action report with code 8. Anyone else is
		// sent to the login screen instead.
		if (AppConfig2.isLoggedIn(context)) {
			ShareUtil.showShare(context, getString(R.string.share_to), article, new ArticleShareListener(this));
			ApiClient.reportAction(context, 8);
		} else {
			startActivity(new Intent(this, OtherLoginActivity.class));
		}
		
	}

	/**
	 * 设置图片的Cards
	 */
	private List<Card> createPicCards(Article article) {
		List<Card> picCards = new ArrayList<Card>();
		List<SollanorProto.PicInfo> picInfos = ArticleLoaders.parsePicList(article.picList);
		for (SollanorProto.PicInfo picInfo : picInfos) {
			picCards.add(new PicCard(context, picInfo));
		}
		picCards.add(new ArticleContentCard(context,
				this.article));
		return picCards;
	}

	/**
	 * Ignores the response and only clears the commentsLoading flag.
	 */
	public class ReloadCallback implements NetworkRequest.ResponseCallback {

		@Override
		public void onResult(NetworkResponse resp, Exception e) {
			commentsLoading = false;
		}
	}

	// 加载评论列表的回调
	public class CommentsCallback implements NetworkRequest.ResponseCallback {
		private Context context;

		public CommentsCallback(Context context) {
			this.context = context;
		}

		/**
		 * Every outcome first ends the pull-up spinner. A null response leaves more pages
		 * possible, while a non-zero result or missing body ends paging. A comments body appends
		 * only unseen comments. For example, with pageSize 10, a page of 10 keeps hasMoreComments
		 * true and a page of 7 sets it false.
		 */
		@Override
		public void onResult(NetworkResponse resp,
				Exception e) {
			Log.d(TAG2, "onResponse");
			cardListView.onRefreshComplete();
			commentsLoaded = false;
			if (resp == null) {
				Log.d(TAG2, "msg == null");
				hasMoreComments = true;
				return;
			}
			if (resp.header.getResult() != 0
					|| resp.body == null) {
				Log.d(TAG2, "没有相关评论");
				hasMoreComments = false;
				return;
			}
			if (resp.body instanceof SollanorProto.SCGetCommentsRet) {
				SollanorProto.SCGetCommentsRet response = (SollanorProto.SCGetCommentsRet) resp.body;
				List<SollanorProto.SCGetCommentsRet.CommentInfo> commentInfos = response
						.getCommentListList();
				if (commentInfos == null) {
					// Falls back to an empty list so the size check and loop below still run.
					commentInfos = Collections.emptyList();
					hasMoreComments = false;
				}
				if (commentInfos.size() < pageSize) {
					hasMoreComments = false;
				} else {
					hasMoreComments = true;
				}

				for (int i = 0; i < commentInfos.size(); i++) {
					SollanorProto.SCGetCommentsRet.CommentInfo comments = commentInfos
							.get(i);
					// Boxed long IDs are compared with equals through a linear scan; a comment
					// seen in an earlier, overlapping page is logged and skipped.
					if (!commentIds.contains(comments.getCommentId())) {
						CommentCard commentCard = new CommentCard(
								context, comments);
						// Appending keeps each page after the earlier ones, below any cards
						// inserted at insertPosition.
						cardAdapter.add(commentCard);
						commentIds.add(comments.getCommentId());
					} else {
						Log.d(TAG2, "重复数据--name:"
								+ comments.getUserName()
								+ " content:" + comments.getCommentText());
					}

				}
				Log.d(TAG2, "commentSize:" + response.getCommentListCount());
			}
		}
	}

	private void bindListeners() {
		cardListView.setOnRefreshListener(new CommentRefreshListener(this));
		((ListView) cardListView.getRefreshableView()).setOnTouchListener(new ListTouchListener(this));
		commentEditText.addTextChangedListener(new CommentTextWatcher(this));
	}

	/**
	 * Logged-in users get a visible cursor and the inputting border on the clicked view. Others
	 * have the keyboard hidden and are sent to the login screen.
	 */
	public void onInputClick(View view) {
		Log.d(TAG2, "onInputClick");
		if (AppConfig2.isLoggedIn(this)) {
			commentEditText.setCursorVisible(true);
			view.setBackgroundResource(R.drawable.border_comment_inputing);
		} else {
			Log.d(TAG2, "not login");
			KeyboardUtils.hideSoftInput(this, view);
			startActivity(new Intent(this, OtherLoginActivity.class));
		}

	}

	View.OnClickListener commentClickListener = new CommentClickListener(this);

	// 发表评论的请求接口
	public class CommentPostCallback implements NetworkRequest.ResponseCallback {
		private Context context;

		public CommentPostCallback(Context context) {
			this.context = context;
		}

		/**
		 * On success, builds a local CommentInfo from replyText, the current time and the current
		 * user's profile. It is inserted at insertPosition so the new comment sits first under the
		 * like card, and the empty placeholder is removed if it exists.
		 */
		@Override
		public void onResult(NetworkResponse resp,
				Exception e) {
			if (resp == null) {
				Log.d(TAG2, "msg == null");
				return;
			}
			if (resp.header.getResult() != 0) {
				CommonUtils.showToast(context, R.string.comment_fail);
				return;
			}
			CommonUtils.showToast(ArticleDetailActivity.this, R.string.comment_success);
			UserInfo user = UserInfo.loadByUserId(AppConfig2.getUserId(context));
			// 发表评论成功后插入一条刚刚插入的评论
			SollanorProto.SCGetCommentsRet.CommentInfo info = SollanorProto.SCGetCommentsRet.CommentInfo.newBuilder().setCommentId(134132L) // 模拟的评论ID
					.setCommentText(replyText).setCreateTime((int) (System.currentTimeMillis() / 1000))
					.setUserId(user.userId).setUserName("" + user.nickname)
					.setUserPhoto(user.photopath)
					.build();
			CommentCard commentCard = new CommentCard(context, info);
			cardAdapter.insert(commentCard, insertPosition);
			// emptyCommentCard is only set when the article had zero comments at bind time.
			if (emptyCommentCard != null) {
				cardAdapter.remove(emptyCommentCard);
			}

		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d(TAG2, "onCreateLoader");
		return new CursorLoader(context, ArticleLoaders.CONTENT_URI,
				ArticleLoaders.PROJECTION, ArticleLoaders.buildSelection(context,
						articleId, articleType), null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	/**
	 * moveToNext from the starting position reaches the first row. With a row, the article is
	 * stored, the owner gets the delete action, cards are built or like state refreshed, and the
	 * first load requests the detail (pull false, reload true). With no row, the first load
	 * requests the detail with pull true, while a later empty result closes the screen.
	 */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor c) {
		if (c.moveToNext()) {
			article = ArticleLoaders.fromCursor(c);
			if (article.userId.longValue() == AppConfig2.getUserId(context)) {
				setRightSecondAction(R.drawable.del_action_bar);
			}
			if (!hasArticle) {
				bindArticle(article);
			} else {
				// 刷新点赞的状态
				updateLikeState(article);
			}
			// 加载评论
			if (firstLoad) {
				requestComments(false, true);
			}
		} else {// 没这个帖子了
			if (firstLoad) {
				requestComments(true, true);
			} else {
				finish();
			}
		}
		firstLoad = false;
	}
}
