/*
 * Shows one article's detail screen. A cursor loader reads the article from a local content
 * provider, and its first result builds a card list: pictures, info, publisher, shop or restaurant
 * cards, then a like card. After that, comments are fetched from the server page by page and
 * placed after the like card. Later loader results only refresh the like and collect state. Like,
 * collect, comment-post, delete and share requests go through the application request queue,
 * guarded by login checks and in-flight flags. A global layout listener infers keyboard visibility
 * from the window height and swaps the bottom bar between the collect/praise buttons and the send
 * button.
 */
package com.callarix.app.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.card.ArticleDetailPicsCard;
import com.callarix.app.main.card.ArticleInfoCard;
import com.callarix.app.main.card.CommentCard;
import com.callarix.app.main.card.LikeCard;
import com.callarix.app.main.card.PicInfoCard;
import com.callarix.app.main.card.PublisherCard;
import com.callarix.app.main.card.RestaurantInfoCard;
import com.callarix.app.main.card.RestaurantListCard;
import com.callarix.app.main.card.ShopCard;
import com.callarix.app.restaurant.card.DividerCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.event.CommentEvent;
import com.callarix.event.DoLikeEvent;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.event.PostCommentResponse;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.Score;
import com.callarix.model.UserInfo;
import com.callarix.net.request.article.CollectArticleRequest;
import com.callarix.net.request.article.DelArticleRequest;
import com.callarix.net.request.article.GetArticleDetailRequest;
import com.callarix.net.request.article.GetCommentsRequest;
import com.callarix.net.request.article.PostCommentRequest;
import com.callarix.net.request.article.SetLikeFlagRequest;
import com.callarix.net.request.article.ShareArticleRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.share.ShareUtil;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sollanor.sharesdk.framework.Platform;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own loader callback for the article cursor and as the listener for the
 * delete-article response, which closes the screen on success.
 */
public class ArticleDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,
		Response.Listener<SollanorProto.SCDelArticleRet> {
	private final String TAG = ArticleDetailActivity.class.getSimpleName();

	/**
	 * Intent extra keys read in onCreate; launch is the shown writer of all three.
	 */
	public static final String EXTRA_FOCUS_COMMENT = "focus_comment";
	public static final String EXTRA_ARTICLE_ID = "article_id";
	public static final String EXTRA_ARTYPE = "article_type";
	/**
	 * The same loader id is passed to every restartLoader call, so a restart replaces the existing
	 * article loader instead of adding a second one.
	 */
	private static final int LOADER_ARTICLE = 1001;

	private Activity mContext;
	private EditText mInputView; // 评论输入框
	private TextView mSendView; // 发送按钮
	private TextView mCollectView; // 收藏按钮
	private TextView mPraiseView; // 赞按钮
	private LinearLayout mCollectPraiseLayout;

	private PullToRefreshCardListView mListView;
	/**
	 * Offset of the next comment page. It moves up by mPageNum on each pull-up and back down when
	 * a page request fails, e.g. 0, then 10, then 20.
	 */
	private int mStartIndex = 0;
	private int mPageNum = 10;
	private GetCommentsRequest mGetCommentsRequest; // 文章评论请求
	private boolean isSendingLikeRequest = false; // 点赞请求进行中为true
	private boolean isSendingCollectRequest = false; // 收藏请求进行中为true
	private boolean isPostingCommentRequest = false; // 提交评论请求进行中为true

	private Article mArticle; // 美食文章详情数据
	private long mArticleId; // 美食文章id
	private int mArType;
	private PostCommentRequest mPostCommentRequest; // 提交评论请求
	private GetArticleDetailRequest mGetArticleDetailRequest;

	/**
	 * Consumed once: after the first comment page arrives, the list jumps to the comments and the
	 * flag is cleared.
	 */
	private boolean firstFocusComment;
	/**
	 * Adapter position just after the like card, set once in initArcticleCards. Loaded comments
	 * follow it, and newly posted comments are inserted at it.
	 */
	private int mFirstCommentIndex; // 第一个评论Card索引
	private long loginUserId;

	private CardArrayAdapter mAdapter;

	/**
	 * Tracks every comment card added, so onNewIntent can remove them from the adapter before
	 * reloading.
	 */
	private List<Card> mCommentCards;
	/**
	 * Draft text keyed by reply user id. onOpenInputMethod restores an entry only when it is
	 * non-empty, and onSendClick resets the entry for the current target to an empty string.
	 */
	private LongSparseArray<String> mCommentRecord;

	/**
	 * Single divider instance that each comments response removes and re-adds, so it always stays
	 * the last card.
	 */
	private DividerCard mDividerCard;
	private LikeCard mLikeCard;

	/**
	 * Chooses between building the cards (first cursor result) and only refreshing like/collect
	 * state (later results).
	 */
	private boolean hadInitCards = false;
	private boolean firstLoad = true;
	/**
	 * Starts true, so pull-ups before any comments response only dismiss the indicator. This
	 * includes articles with zero comments, for which no comments request is ever sent.
	 */
	private boolean isLoadingComment = true;
	private boolean hasMoreComment = false;
	private String mComment;
	private String mReplyUserName;
	/**
	 * -1 means a plain comment; any other value makes doPostCommentRequest send the reply target
	 * fields.
	 */
	private long mReplyUserId = -1;

	private View foregroundView;

	/**
	 * Starts this screen with the article id, article type and whether to jump to the comments
	 * once they load.
	 */
	public static void launch(Activity activity, long articleId, int arType,
			boolean focusComment) {
		Intent intent = new Intent(activity, ArticleDetailActivity.class);
		intent.putExtra(EXTRA_ARTICLE_ID, articleId);
		intent.putExtra(EXTRA_ARTYPE, arType);
		intent.putExtra(EXTRA_FOCUS_COMMENT, focusComment);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		mContext = this;

		mInputView = (EditText) findViewById(R.id.editText);
		mSendView = (TextView) findViewById(R.id.send);

		mPraiseView = (TextView) findViewById(R.id.praise);
		mCollectView = (TextView) findViewById(R.id.collect);
		mCollectPraiseLayout = (LinearLayout) findViewById(R.id.collect_praise_layout);
		mListView = (PullToRefreshCardListView) findViewById(R.id.card_list);
		// Init Adapter
		ArrayList<Card> cards = new ArrayList<Card>();
		mCommentCards = new ArrayList<Card>();
		mCommentRecord = new LongSparseArray<String>();
		mDividerCard = new DividerCard(this);
		mAdapter = new CardArrayAdapter(this, cards);
		mListView.setAdapter(mAdapter);
		// Only the pull-up gesture at the list end is enabled; it loads more comments, and the
		// pull-down callback is empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		initTransparentTitleBar();
		initListener();
		// A missing id extra becomes -1 and a missing type becomes 0, and both feed the loader
		// selection and every request.
		mArticleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, -1);
		mArType = getIntent().getIntExtra(EXTRA_ARTYPE, 0);
		firstFocusComment = getIntent().getBooleanExtra(EXTRA_FOCUS_COMMENT,
				false);
		loginUserId = Profile.getUserId(this);
		// The caret stays hidden until onOpenInputMethod detects the keyboard.
		mInputView.setCursorVisible(false);
		// mArticleId and mArType must be set before this line, because onCreateLoader reads them
		// to build the selection.
		getSupportLoaderManager().restartLoader(LOADER_ARTICLE, null, this);
		foregroundView = findViewById(R.id.foreground);
		// The overlay is visible only while the keyboard is open. Tapping it hides the keyboard,
		// and the layout listener then restores the bar.
		foregroundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodUtils.hideInputMethod(mContext, mInputView);
			}
		});
	}

	private void initUnTransparentTitleBar() {
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
				.leftIcon(R.drawable.ico_back_light).title(R.string.food_detail)
				.rightIcon(R.drawable.share_icon).showDivider(true).build();

	}

	/**
	 * Starts with a transparent title bar laid over the list; the scroll listener switches it to
	 * opaque once the header has scrolled far enough.
	 */
	private void initTransparentTitleBar() {
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.TRANSPARENT)
				.leftIcon(R.drawable.ico_back_white)
				.title(R.string.food_detail)
				.rightIcon(R.drawable.ico_share_white).showDivider(true)
				.overlay(true).build();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While position 0 or 1 is first visible, the first visible child's top offset
				// decides. With ScreenWidth 1080 the threshold is 540: top -300 keeps it
				// transparent, and top -600 makes it opaque.
				if (firstVisibleItem <= 1) {
					ListView listView = mListView.getRefreshableView();
					int pull = 0;
					int division = Constants.ScreenWidth / 2;
					if (listView.getCount() > 0) {
						View sight_view = listView.getChildAt(0);

						// The child can be null before the list has laid out; treating the offset
						// as 0 keeps the bar transparent.
						if (sight_view == null) {
							pull = 0;
						} else {
							pull = Math.abs(sight_view.getTop());
						}
					}
					
					if (pull < division) {
						setTitleBarTransparent();
					} else {
						setTitleBarUnTransparent();
					}

				}else{
					setTitleBarUnTransparent();
				}

			}
		});
	}

	private void setTitleBarTransparent() {
		mTitleBar.setLeftIcon(R.drawable.ico_back_white);
		mTitleBar.setRightIcon(R.drawable.ico_share_white);
		// The delete action appears only for the logged-in user's own article; before the loader
		// delivers, mArticle is null and no delete icon is shown.
		if (mArticle != null && mArticle.userId == loginUserId) {
			mTitleBar.showRightSecondAction(R.drawable.ico_del_white);
		}
		mTitleBar.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mTitleBar.setDividerColor(getResources().getColor(
				R.color.transparent));
		mTitleBar.setTitleColor(getResources().getColor(
				R.color.white_actionbar));
	}

	private void setTitleBarUnTransparent() {
		mTitleBar.setLeftIcon(R.drawable.ico_back_light);
		mTitleBar.setRightIcon(R.drawable.ico_share_black);
		if (mArticle != null && mArticle.userId == loginUserId) {
			mTitleBar.showRightSecondAction(R.drawable.ico_del_light);
		}
		mTitleBar.setBackgroundColor(getResources().getColor(
				R.color.white_actionbar));
		mTitleBar.setDividerColor(getResources().getColor(
				R.color.tabstrip_under_line_color));
		mTitleBar.setTitleColor(getResources().getColor(R.color.black_actionbar));
	}

	/**
	 * 发送美食文章详情请求
	 * 
	 * @param full
	 *            是否需要返回数据
	 * @param isBrowse
	 *            如果是浏览
	 */
	private void sendArticleDetailRequest(boolean full, boolean isBrowse) {
		// Both shown callers pass true for full and isBrowse.
		SollanorProto.CSGetArticleDetail requestBody = SollanorProto.CSGetArticleDetail
				.newBuilder().setArticleId(mArticleId).setArtype(mArType)
				.setNeedData(full).setIsBrowse(isBrowse).build();
		mGetArticleDetailRequest = new GetArticleDetailRequest(mContext, "",
				new Response.Listener<SollanorProto.SCGetArticleDetailRet>() {

					@Override
					public void onResponse(int statusCode,
							SollanorProto.SCGetArticleDetailRet response) {
						// 文章已被删除
						if (statusCode == 30) {
							// Only this status is acted on; any other status, including success,
							// is ignored here. The local copy is removed by id and type before the
							// screen closes.
							PublicUtil.showToast(mContext,
									R.string.article_had_deleted);
							ArticleUtils
									.deleteArticleById(mContext, mArticleId, mArType);
							finish();
						}
					}

				});
		SollaNorApplication.getRequestQueue().add(
				mGetArticleDetailRequest.setCSGetArticleDetail(requestBody));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The detail request is cancelled when the activity stops; the comments request at
		// destroy. Like, collect, delete and comment-post requests are not cancelled here.
		if (mGetArticleDetailRequest != null) {
			mGetArticleDetailRequest.cancel();
		}

	}

	@Override
	protected void onDestroy() {
		if (mGetCommentsRequest != null) {
			mGetCommentsRequest.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_enter_push_fromleft,
				R.anim.activity_exit_push_fromleft);
	}

	/**
	 * Follow changes only redraw the existing cards; no data is reloaded.
	 */
	public void onEventMainThread(FollowStatusChangeEvent event) {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A like triggered elsewhere follows the same login and in-flight checks as the praise button.
	 */
	public void onEventMainThread(DoLikeEvent event) {
		doPraise();
	}
	
	/**
	 * Reloads the local row and asks the server for fresh detail; the new cursor arrives through
	 * onLoadFinished and goes to refreshData, since the cards already exist.
	 */
	public void onEventMainThread(RefreshDataEvent event) {
		// 数据库更新重新加载
		getSupportLoaderManager().restartLoader(LOADER_ARTICLE, null, this);
		// 发送刷新详情请求
		sendArticleDetailRequest(true, true);
	}

	/**
	 * 初始化各种Card
	 */
	private void initArcticleCards(Article article) {
		// Card order is detail cards, shop or restaurant cards, then the like card. For example,
		// three pictures give 5 detail cards, arType 1 adds a shop card and the like card makes 7,
		// so mFirstCommentIndex becomes 7.
		hadInitCards = true;
		List<Card> detailCards = getDetailCards(article);
		mAdapter.addAll(detailCards);

		List<Card> restaurantOrShopCard = getRestaurantOrShopCard(article);
		mAdapter.addAll(restaurantOrShopCard);
		mLikeCard = new LikeCard(this, article);
		mAdapter.add(mLikeCard);
		mFirstCommentIndex = mAdapter.getCount();
		// With zero comments no request is sent, so the divider card is never added and pull-up
		// never loads more.
		if (article.commentCount != 0) {
			doGetCommentsRequest(article);
		}
		mPraiseView.setSelected(article.isCurUserLike);
		mCollectView.setSelected(article.isCurUserCollect);
		if (mArticle.userId == loginUserId) {
			mTitleBar.showRightSecondAction(R.drawable.ico_del_light);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads comments from offset 0; if mArticle is still null, doGetCommentsRequest does
		// nothing.
		super.onNewIntent(intent);

		// 重新加载评论
		for (Card commentCard : mCommentCards) {
			mAdapter.remove(commentCard);
		}
		mCommentCards.clear();
		mStartIndex = 0;
		doGetCommentsRequest(mArticle);
	}

	/**
	 * 美食文章评论
	 */
	private void doGetCommentsRequest(Article article) {
		if (article != null) {
			mGetCommentsRequest = new GetCommentsRequest(
					getApplicationContext(),
					new Response.Listener<SollanorProto.SCGetCommentsRet>() {

						@Override
						public void onResponse(int statusCode,
								SollanorProto.SCGetCommentsRet response) {
							// Ends the pull indicator and clears the loading flag before the
							// status check, so a failed page also unblocks the next pull-up.
							mListView.onRefreshComplete();
							isLoadingComment = false;
							if (statusCode == 0) {
								if (response == null) {
									hasMoreComment = false;
									return;
								}
								List<SollanorProto.CommentInfo> comments = response
										.getCommentListList();
								if (comments == null) {
									comments = Collections.emptyList();
									hasMoreComment = false;
								}
								// A page shorter than mPageNum marks the end: 7 of 10 means no
								// more. Exactly 10 keeps pulling enabled, even when the next page
								// comes back empty.
								if (comments.size() < mPageNum) {
									hasMoreComment = false;
								} else {
									hasMoreComment = true;
								}
								// New comment cards must go before the divider, so it is taken out
								// and appended again after the loop.
								mAdapter.remove(mDividerCard);
								SollanorProto.CommentInfo comment;
								for (int i = 0; i < comments.size(); i++) {
									comment = comments.get(i);
									CommentCard commentCard = new CommentCard(
											mContext, comment);
									mAdapter.add(commentCard);
									mCommentCards.add(commentCard);
								}
								mAdapter.add(mDividerCard);
								// 评论聚焦
								if (firstFocusComment) {
									// Jumps to the first comment position for launches that asked
									// to focus comments.
									mListView.getRefreshableView()
											.setSelection(mFirstCommentIndex);
									firstFocusComment = false;
								}

							} else if (mStartIndex > 0) {
								// A failed page rolls the offset back so the next pull-up asks for
								// the same page again; the guard keeps the first page at 0.
								mStartIndex -= mPageNum;
							}
						}
					});
			mGetCommentsRequest.setArticleId(article.articleId)
					.setArtType(article.arType).setStartIndex(mStartIndex)
					.setGetCount(mPageNum);
			SollaNorApplication.getRequestQueue().add(mGetCommentsRequest);
		}

	}

	private List<Card> getRestaurantOrShopCard(Article article) {
		List<Card> cards = new ArrayList<Card>();
		// Type 1 gets a shop card. Other types get the restaurant info card only when that
		// restaurant has more than one article, and always get the restaurant list card.
		if (article.arType == 1) {
			cards.add(new ShopCard(this, article));
		} else {
			if (article.restaurantArticleCount > 1) {
				cards.add(new RestaurantInfoCard(this, article));
			}
			cards.add(new RestaurantListCard(this, article));
		}

		return cards;
	}

	private void refreshData(Article article) {
		// Only the like card and the two bottom buttons are refreshed; other cards keep the
		// content from the first load.
		mLikeCard.updateLikeInfo(article);
		mPraiseView.setSelected(article.isCurUserLike);
		mCollectView.setSelected(article.isCurUserCollect);
	}

	@Override
	public void onLeftActionClick() {
		InputMethodUtils.hideInputMethod(mContext, mInputView);
		super.onLeftActionClick();
	}

	@Override
	public void onRightSecondActionClick() {
		// Only the owner can delete. The confirm dialog's right button sends the delete request,
		// whose response comes back to onResponse below.
		if (mArticle.userId == loginUserId) {
			DialogUtil
					.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

						@Override
						public void onClick() {
							DelArticleRequest request = new DelArticleRequest(
									mContext, ArticleDetailActivity.this);
							SollaNorApplication.getRequestQueue().add(
									request.setArticleId(mArticleId)
											.setArticleType(mArType));
						}
					});
			DialogUtil.showAlertDialog(mContext, R.string.delete_confirm,
					R.string.cancel, R.string.delete);
		}

	}

	public void onEventMainThread(CommentEvent event) {
		// Switching to a different reply target drops the current input; replying to the same user
		// keeps the draft.
		if (mReplyUserId != event.replyUserId) {
			mInputView.setText("");
		}
		mInputView.setHint("回复" + event.replyName + ":");
		this.mReplyUserName = event.replyName;
		this.mReplyUserId = event.replyUserId;

		InputMethodUtils.showInputMethod(this);
	}

	@Override
	public void onRightActionClick() {
		// Sharing requires login. After a share succeeds, one cached Score row is read, all Score
		// rows are deleted and a toast shows the level, or a null level when no row exists.
		if (Profile.isLogin(mContext)) {
			ShareUtil.showShare(mContext, getString(R.string.share_to),
					mArticle, new BaseKeyShare.ShareSuccessCallback() {

						@Override
						public void shareSuccess(Platform platform) {
							Score score = new Select().from(Score.class)
									.executeSingle();
							SollanorProto.ScoreLevel scoreLevel = null;
							if (score != null) {
								scoreLevel = score.toScoreLevel();
								new Delete().from(Score.class).execute();
							}
							PublicUtil.showScoreToast(mContext,
									R.string.share_success, scoreLevel);
							// The share is reported to the server only for articles published by
							// someone else.
							if (mArticle.userId != loginUserId) {
								ShareArticleRequest request = new ShareArticleRequest(
										null).setArticleId(mArticleId)
										.setArticleType(mArticle.arType);
								request.setSuccessStatus(2);
								SollaNorApplication.getRequestQueue().add(request);
							}
						}
					});
			ReportStatTool.getInstance(mContext).addReportStat(8);

		} else {
			startActivity(new Intent(this, OtherLoginActivity.class));
		}
	}

	private List<Card> getDetailCards(Article article) {
		List<Card> cards = new ArrayList<Card>();
		// The pictures card receives the whole list. The publisher card shows a divider only when
		// extra pictures follow, and each picture from index 1 on gets its own PicInfoCard.
		List<SollanorProto.PicInfo> picInfos = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
		ArticleDetailPicsCard picsCard = new ArticleDetailPicsCard(this, picInfos);
		cards.add(picsCard);
		ArticleInfoCard articleInfoCard = new ArticleInfoCard(mContext, article);
		cards.add(articleInfoCard);
		boolean showDivider = picInfos.size()>1?true:false;
		PublisherCard publisherCard = new PublisherCard(mContext, article, showDivider);
		cards.add(publisherCard);
		for (int i = 1; i < picInfos.size(); i++) {
			cards.add(new PicInfoCard(mContext, picInfos.get(i)));
		}
		
		return cards;
	}

	/**
	 * 初始化各种View的监听
	 */
	private void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 上拉加载更多评论
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Loads the next page only when no page is in flight and the last page was full.
				// Otherwise the indicator is dismissed after 300 ms.
				if (!isLoadingComment && hasMoreComment) {
					isLoadingComment = true;
					mStartIndex += mPageNum;
					doGetCommentsRequest(mArticle);
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 300);
				}
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		mInputView.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Treats the keyboard as open when less than 80% of the screen height is
						// visible: 1100 of 1920 (0.57) counts as open, 1920 of 1920 as closed.
						// This runs on every layout pass, so onOpenInputMethod can repeat while
						// the keyboard stays up.
						Rect rect = new Rect();
						View view = getWindow().getDecorView();
						view.getWindowVisibleDisplayFrame(rect);
						int visibleHeight = rect.bottom - rect.top;
						if ((float)visibleHeight / Constants.ScreenHeight < 0.8) {
							onOpenInputMethod();
						} else {
							foregroundView.setVisibility(View.GONE);
							// A non-empty draft keeps the reply target and hint when the keyboard
							// closes; an empty one resets all input state.
							if (TextUtils.isEmpty(mInputView.getText())) {
								clearInputState();
							} 
						}

					}
				});
	}

	/**
	 * 点击收藏
	 * 
	 * @param view
	 */
	public void onCollectClick(View view) {
		doCollect();
	}

	/**
	 * 点击赞
	 * 
	 * @param view
	 */
	public void onPraiseClick(View view) {
		doPraise();
	}

	/**
	 * 点击发送按钮
	 * 
	 * @param view
	 */
	public void onSendClick(View view) {
		if (!isPostingCommentRequest) {
			// 点击评论按钮
			mComment = mInputView.getText().toString().trim();
			if (!TextUtils.isEmpty(mComment)) {
				// This must run before the input is cleared, since it reads mReplyUserId, which
				// clearInputState resets to -1 once the hidden keyboard's layout pass sees empty
				// text.
				doPostCommentRequest(); // 发送评论请求
				mCommentRecord.put(mReplyUserId, "");
				mInputView.setText("");
				InputMethodUtils.hideInputMethod(mContext, mInputView);
			}
		}
	}

	/**
	 * 执行收藏
	 */
	private void doCollect() {
		// Logged-out users go to the login screen before any request is made.
		if (!Profile.isLogin(mContext)) {
			startActivity(new Intent(this, OtherLoginActivity.class));
			return;
		}
		// While a collect request is pending, another tap only shows a toast. The listener clears
		// the flag for any status code.
		if (isSendingCollectRequest == false) {
			if (mArticle != null) {
				isSendingCollectRequest = true;
				CollectArticleRequest request = new CollectArticleRequest(
						mContext, mArticle, new Response.Listener<Object>() {

							@Override
							public void onResponse(int statusCode, Object responseBody) {
								isSendingCollectRequest = false;
							}
						});
				SollaNorApplication.getRequestQueue().add(request);

			}
		} else {
			PublicUtil.showToast(mContext, R.string.sending_request);
		}

	}

	/**
	 * 执行点赞
	 */
	private void doPraise() {
		if (!Profile.isLogin(mContext)) {
			startActivity(new Intent(this, OtherLoginActivity.class));
			return;
		}
		// Same guard as doCollect; SetLikeListener clears the flag whatever the status.
		if (isSendingLikeRequest == false) {
			if (mArticle != null) {
				isSendingLikeRequest = true;
				SetLikeFlagRequest request = new SetLikeFlagRequest(mContext,
						mArticle, new SetLikeListener());
				SollaNorApplication.getRequestQueue().add(request);

			}
		} else {
			PublicUtil.showToast(mContext, R.string.sending_request);
		}
	}


	/**
	 * 评论发表成功，更新评论列表
	 */
	public void onEventMainThread(PostCommentResponse response) {

		// On success, a comment card is built locally from the cached user profile instead of
		// reloading comments from the server.
		if (response.statusCode == 0) {// 评论成功
			// 添加到评论列表
			UserInfo user = UserInfo.loadByUserId(loginUserId);
			if (user == null) {
				LogUtil.w(TAG, "Post comment success, but current user's info is missing! ");
			} else {
				SollanorProto.CommentInfo.Builder builder = SollanorProto.CommentInfo
						.newBuilder();
				builder.setCommentId(134132);
				builder.setCommentText(mComment);
				// The timestamp is in seconds since the epoch, narrowed to int.
				builder.setTimestamp((int) (System.currentTimeMillis() / 1000));
				builder.setUserId(user.userId);
				// String concatenation turns a null nickname into the text "null" rather than
				// passing null to the builder.
				builder.setUserName("" + user.nickname);
				builder.setUserPicUrl(user.photopath);

				// Reply fields come from the response event, not from mReplyUserId, which may
				// already be reset to -1 by then.
				builder.setReplyUserName(response.replyUserName);
				builder.setReplyUserId(response.replyUserId);

				CommentCard commentCard = new CommentCard(mContext,
						builder.build());
				// Inserting at mFirstCommentIndex puts the newest comment first. The scroll
				// targets the card above it, offset by the action bar height so the overlaid title
				// bar does not hide it.
				mAdapter.insert(commentCard, mFirstCommentIndex);
				mCommentCards.add(commentCard);
				mListView
						.getRefreshableView()
						.setSelectionFromTop(
								mFirstCommentIndex - 1,
								getResources().getDimensionPixelSize(
										R.dimen.actionbar_height));
			}

		} else {
			PublicUtil.showToast(this, R.string.comment_fail);
		}

	}

	/**
	 * 美食文章评论
	 */
	private void doPostCommentRequest() {
		if (mArticle != null) {
			// No listener is passed; the shown code reacts to the outcome only through the
			// PostCommentResponse handler.
			mPostCommentRequest = new PostCommentRequest(this, mArticle, null);

			if (!TextUtils.isEmpty(mComment)) {
				mPostCommentRequest.setComment(mComment);
				// Reply fields are sent only when a reply target is set.
				if (mReplyUserId != -1) {
					mPostCommentRequest.setReplyUserId(mReplyUserId);
					mPostCommentRequest.setReplyUserName(mReplyUserName);
				}

				SollaNorApplication.getRequestQueue().add(mPostCommentRequest);
			} else {
				PublicUtil.showToast(this, R.string.comment_content_is_empty);
			}

		}

	}

	// 未登录用户不能点击输入框
	public void onInputClick(View v) {
		// Taps by logged-out users close the keyboard and open the login screen; for logged-in
		// users this method does nothing.
		if (!Profile.isLogin(this)) {
			InputMethodUtils.hideInputMethod(this, mInputView);
			startActivity(new Intent(this, OtherLoginActivity.class));
		}

	}

	/**
	 * 打开输入键盘时调用
	 */
	private void onOpenInputMethod() {
		// Restores any non-empty draft for the current reply target, puts the caret at the end and
		// swaps the collect/praise buttons for the send button.
		mInputView.setCursorVisible(true);
		if (!TextUtils.isEmpty(mCommentRecord.get(mReplyUserId))) {
			mInputView.setText(mCommentRecord.get(mReplyUserId));
		}
		mInputView.setSelection(mInputView.getText().length());
		mCollectPraiseLayout.setVisibility(View.GONE);
		mSendView.setVisibility(View.VISIBLE);
		foregroundView.setVisibility(View.VISIBLE);
	}

	public void clearInputState() {
		// Resets to a plain comment: the reply target goes back to -1 and the default hint
		// returns.
		mReplyUserId = -1;
		mInputView.setText("");
		mInputView.setHint(R.string.comment_hint);
		mInputView.setCursorVisible(false);
		mSendView.setVisibility(View.GONE);
		mCollectPraiseLayout.setVisibility(View.VISIBLE);
		foregroundView.setVisibility(View.GONE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects the row matching both the article id and the type from the intent.
		return new CursorLoader(mContext, ArticleUtils.ARTICLE_URI,
				ArticleUtils.ARTICLE_DETAIL_PROJECTION,
				ArticleUtils.getSelection(mContext, mArticleId, mArType), null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the first row is used.
		if (cursor.moveToNext()) {
			mArticle = ArticleUtils.getArticleDetailFromCursor(cursor);
			if (!hadInitCards) {
				initArcticleCards(mArticle);
			} else {
				refreshData(mArticle);
			}
			// The server detail request is sent once per screen, on the first result, even when a
			// local copy exists.
			if (firstLoad) {
				sendArticleDetailRequest(true, true);
			}
		} else if (firstLoad) {
			// 查询不到数据时发送请求
			sendArticleDetailRequest(true, true);
		} else {
			// 美食已删
			finish();
		}
		// Cleared after every result, so later empty cursors close the screen instead of
		// requesting again.
		firstLoad = false;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onResponse(int statusCode, SollanorProto.SCDelArticleRet response) {
		// 删除美食成功
		if (statusCode == 0) {
			finish();
		}

	}

	/**
	 * Clears the like in-flight flag for any status so the praise button works again; the like
	 * state itself is not changed here.
	 */
	public class SetLikeListener implements Response.Listener<Object> {

		@Override
		public void onResponse(int statusCode, Object responseBody) {
			ArticleDetailActivity.this.isSendingLikeRequest = false;
		}
	}

}
