/*
 * Shows a user's profile: a header card with the user's details, plus a sticky list of that user's
 * articles in one of two modes, 5 (posts) or 6 (likes). The data arrives by two routes. Server
 * requests go out through ApiClient and ApiRequests, and their callbacks hold this fragment. Two
 * CursorLoaders on the local database feed handleLoadResult, which binds the user row to the
 * header and turns article rows into cards. The adapter is created in onCreate and reused across
 * view recreations. isMaster decides whether the owner-only controls appear: the unread badge, the
 * message and settings buttons, and card removal.
 */
package com.callarix.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.api.ApiRequests;
import com.callarix.app.activity.MessageActivity;
import com.callarix.app.activity.SettingActivity;
import com.callarix.app.card.ArticleCard;
import com.callarix.app.card.ArticleListCard;
import com.callarix.app.card.EmptyStateCard;
import com.callarix.app.card.ItemCard;
import com.callarix.app.card.LoadingCard;
import com.callarix.app.card.ModeTabCard;
import com.callarix.app.card.ProfileHeaderCard;
import com.callarix.app.widget.stickycardlist.StickyCardListAdapter;
import com.callarix.app.widget.stickycardlist.StickyCardListView;
import com.callarix.common.AppConfig2;
import com.callarix.common.AppUtils;
import com.callarix.event.ReceiveUserNotifyEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleLoaders;
import com.callarix.model.UnreadMessages;
import com.callarix.model.UserInfo;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own loader callback, click listener, removal listener for owner article cards and
 * mode listener for the tab card.
 */
public class ProfileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
    ItemCard.OnItemRemovedListener, ModeTabCard.OnModeChangedListener {

  final static String TAG = ProfileFragment.class.getSimpleName();
  // Listview 及其 adapter
  StickyCardListView listView;
  StickyCardListAdapter adapter;
  /** 当前列表的Mode */
  private int listType = -1;
  /**
   * Reset to 0 whenever the list restarts from the first page, after a mode change or a removal.
   */
  int pageOffset = 0;
  boolean hasLoadedList = false;

  // 头部header view
  private View headerView;
  private ProfileHeaderCard.HeaderCard headerCard;

  private UserInfo userInfo;
  // 进度框
  private ProgressBar progressBar;
  /**
   * Holds the in-flight article search request; loadArticles cancels the previous one before
   * replacing it.
   */
  NetworkRequest userInfoRequest;
  /**
   * Holds the in-flight user info request; it is cancelled and replaced in requestUserInfo.
   */
  private NetworkRequest userInfoCall;
  private TextView userNameView;
  /** 是否本人 */
  private boolean isMaster = true;

  private long userId = -1L;
  private ImageView pointView;
  boolean headerBound = false;
  private Context appContext;
  /**
   * Set in onCreate and cleared on the first onCreateView, so the loading placeholder is shown
   * once per fragment instance, not on every view recreation.
   */
  private boolean firstLoad = false;
  int unusedCounter;

  /**
   * These loader ids are registered with the activity's LoaderManager, not the fragment's own.
   */
  private static final int USER_LOADER_ID = 100;
  private static final int ARTICLE_LOADER_ID = 200;

  /**
   * The two keys written here are read back in onCreate, where a missing userId falls back to the
   * current user.
   */
  public static ProfileFragment newInstance(long userId, boolean isMaster) {
    ProfileFragment f = new ProfileFragment();

    Bundle args = new Bundle();
    args.putLong("userId", userId);
    args.putBoolean("isMaster", isMaster);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The application context outlives the activity; onCreate and onCreateLoader use it, and
    // onDetach clears it.
    appContext = activity.getApplicationContext();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 加载默认用户信息
    if (getArguments() != null) {
      // onAttach has already run by this point, so appContext is set for the current user lookup.
      // The list always starts in mode 5.
      this.userId = getArguments().getLong("userId", AppConfig2.getCurrentUserId(appContext));
      this.isMaster = getArguments().getBoolean("isMaster", true);
      this.listType = 5;
    } else {
      this.userId = AppConfig2.getCurrentUserId(appContext);
      this.listType = 5;
    }
    ArrayList<Card> emptyList = new ArrayList<Card>();
    // Created here, not in onCreateView, so the cards survive view recreation; each new list view
    // attaches this same adapter.
    adapter = new StickyCardListAdapter(getActivity(), this, emptyList);
    adapter.setMode(this.listType);

    // The user info request starts before any view exists.
    requestUserInfo();
    firstLoad = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_profile, null);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    listView = (StickyCardListView) view.findViewById(R.id.sticky_list_view);
    pointView = (ImageView) view.findViewById(R.id.profile_iv_point);
    // This is only the initial state; refreshUnreadBadge in onResume then shows or hides the badge
    // by unread count.
    if (this.isMaster) {
      pointView.setVisibility(View.VISIBLE);
    } else {
      pointView.setVisibility(View.INVISIBLE);
    }
    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // The header is added before setAdapter so it is in place when the adapter attaches.
    setupHeader();
    listView.setAdapter(adapter);
    listView.setOnScrollListener(new ProfileScrollListener(this));

    userNameView = (TextView) view.findViewById(R.id.profile_tv_userName);

    // 判断是否是用户自己的信息
    if (!this.isMaster) {
      // 如果不是自己的信息，则隐藏 “消息”、“设置”、显示返回按钮
      view.findViewById(R.id.profile_ib_msg).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.profile_ib_setting).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.profile_back).setVisibility(View.VISIBLE);
      view.findViewById(R.id.profile_back).setOnClickListener(this);
    } else {
      view.findViewById(R.id.profile_ib_msg).setOnClickListener(this);
      view.findViewById(R.id.profile_ib_setting).setOnClickListener(this);
      view.findViewById(R.id.profile_back).setVisibility(View.GONE);
    }

    // Only the first view created after onCreate replaces the list with a placeholder; later views
    // keep whatever cards the adapter already holds.
    if (firstLoad) {
      firstLoad = false;
      showLoadingPlaceholder();
    }
    // Page 0 is requested every time the view is created.
    loadArticles(0);

    // Registration is paired with unregister in onDestroyView, so event handlers only touch views
    // that exist.
    EventBus.getDefault().register(this);
    // restartLoader, not initLoader, so both queries rerun with the current userId and listType.
    getActivity().getSupportLoaderManager().restartLoader(USER_LOADER_ID, null, this);
    getActivity().getSupportLoaderManager().restartLoader(ARTICLE_LOADER_ID, null, this);
    return view;
  }

  /**
   * 设置headerView
   */
  private void setupHeader() {
    // The header view is inflated once per view and added to the new list view.
    if (headerView == null) {
      headerView = LayoutInflater.from(getActivity()).inflate(R.layout.card_list_header, null);
      CardView headerCardView = (CardView) headerView.findViewById(R.id.card_list_header_id);
      // A fresh headerCard is built with each new header, so bindUserInfo always writes to the
      // header of the current view.
      headerCard = new ProfileHeaderCard(this.isMaster).build(getActivity());
      headerCardView.setCard(headerCard);
    }
    listView.addHeaderView(headerView);
  }

  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    // Dropped so the next setupHeader inflates a new header for the next list view.
    headerView = null;
    super.onDestroyView();
  }

  /**
   * Needs headerCard and userNameView, so it only works after onCreateView.
   */
  private void bindUserInfo(UserInfo info) {
    // 喜欢数
    headerCard.setLikeCount(info.likedCount);

    String avatar = CommonUtils.formatPhotoPath(info.photopath);
    headerCard.setAvatarPath(avatar);
    headerCard.setUserInfo(info);
    userNameView.setText(info.nickname);
  }

  private void requestUserInfo() {
    SollanorProto.CSGetUserInfo.Builder request = SollanorProto.CSGetUserInfo.newBuilder();
    request.setUserId(this.userId);
    SollanorProto.CSGetUserInfo getUserInfo = request.build();
    // Cancelling any earlier call first keeps at most one user info request in flight.
    if (userInfoCall != null) {
      requestManager.cancel(userInfoCall);
      userInfoCall = null;
    }
    userInfoCall = ApiClient.getUserInfo(getActivity(), getUserInfo, new ProfileUserInfoCallback(this));
    NetworkManager.getInstance(getActivity()).submit(userInfoCall);
  }

  @Override
  public void onModeChanged(int newMode) {
    // listType must change before restartLoader so onCreateLoader picks the query for the new
    // mode, and before loadArticles so the filter carries it.
    this.listType = newMode;
    getActivity().getSupportLoaderManager().restartLoader(ARTICLE_LOADER_ID, null, this);
    this.adapter.setMode(this.listType);
    pageOffset = 0;
    adapter.clear();
    showLoadingPlaceholder();
    loadArticles(0);
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.profile_back:
        // 返回按钮
        this.getActivity().finish();
        // The back button returns early; the other two cases open an activity with the shared
        // intent.
        return;
      case R.id.profile_ib_msg:
        // 跳转到消息页面
        intent.setClass(this.getActivity(), MessageActivity.class);
        this.startActivity(intent);
        break;
      case R.id.profile_ib_setting:
        // 跳转到设置页面
        intent.setClass(this.getActivity(), SettingActivity.class);
        this.startActivity(intent);
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume so unread changes made while away show up.
    refreshUnreadBadge();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Both in-flight requests are cancelled when the fragment stops; onDetach repeats this.
    requestManager.cancel(userInfoRequest);
    requestManager.cancel(userInfoCall);
  }

  @Override
  public void onDetach() {
    requestManager.cancel(userInfoRequest);
    requestManager.cancel(userInfoCall);
    appContext = null;
    super.onDetach();
  }

  /**
   * Replaces the whole list with a single EmptyStateCard and rebinds the header when user info is
   * available.
   */
  final void showEmptyState() {
    adapter.clear();
    adapter.add(new EmptyStateCard(getActivity()));
    if (headerBound && userInfo != null) {
      bindUserInfo(userInfo);
    }
  }

  /**
   * Like showEmptyState, but the single card is a LoadingCard.
   */
  private void showLoadingPlaceholder() {
    ArrayList<Card> list = new ArrayList<Card>(1);
    list.add(new LoadingCard(getActivity()));
    adapter.clear();
    adapter.addAll(list);
    if (headerBound && userInfo != null) {
      bindUserInfo(userInfo);
    }
  }

  private SollanorProto.SearchFilter buildSearchFilter() {
    SollanorProto.SearchFilter.Builder filterBuilder = SollanorProto.SearchFilter.newBuilder();

    SollanorProto.GeoPosition.Builder geoPosition = SollanorProto.GeoPosition.newBuilder();
    geoPosition.setLatitude(AppUtils.getLatitude(getActivity()));
    geoPosition.setLongitude(AppUtils.getLongitude(getActivity()));
    geoPosition.setCityId(AppUtils.getCityId(getActivity()));

    filterBuilder.setGeoPosition(geoPosition);
    filterBuilder.setListType(listType);
    // Only another user's profile adds a user id; the owner's filter carries location and list
    // type alone.
    if (!isMaster) {
      // 设置查询其他用户id
      filterBuilder.setUserId(userId);
    }
    return filterBuilder.build();
  }

  /**
   * 刷新未读的消息数目
   */
  private void refreshUnreadBadge() {
    // Only the owner has a badge to update.
    if (!isMaster) {
      return;
    }
    int unreadNum = UnreadMessages.getUnreadCount(this.appContext, this.userId);
    Log.w(TAG, "unreadNum = " + unreadNum);
    if (unreadNum > 0) {
      this.pointView.setVisibility(View.VISIBLE);
    } else {
      this.pointView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Builds one card per article, an ArticleCard for arType 1 and an ArticleListCard otherwise. A
   * non-empty result replaces all current cards, so three articles mean clear, then three cards.
   * An empty result leaves the list as it is unless its only item is an ItemCard.
   */
  private void showArticles(List<Article> articles) {
    hideProgress();
    if (isDetached()) {
      return;
    }
    List<Card> list = new ArrayList<Card>();
    for (int i = 0; i < articles.size(); i++) {
      if (articles.get(i).arType == 1) {
        // The removal listener is passed only for the owner, so only the owner's cards report back
        // to onItemRemoved.
        list.add(new ArticleCard(getActivity(), articles.get(i), listType, isMaster, isMaster ? this : null));
      } else {
        list.add(new ArticleListCard(getActivity(), articles.get(i), listType, isMaster, isMaster ? this : null));
      }
    }

    if (list.size() > 0) {
      adapter.clear();
      adapter.addAll(list);
      hasLoadedList = true;
    } else if (adapter.getCount() == 1 && adapter.getItem(0) instanceof ItemCard) {
      showEmptyState();
    }
  }

  /**
   * Cancels the previous search, then builds the filter fresh so it reflects the current listType
   * and location.
   */
  final void loadArticles(int offset) {
    if (userInfoRequest != null) {
      requestManager.cancel(userInfoRequest);
    }
    userInfoRequest = ApiRequests.searchArticles(getActivity(), offset, buildSearchFilter(), new ProfileArticlesCallback(this));
    submitRequest(userInfoRequest);
  }

  protected void showProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  final void hideProgress() {
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * An external refresh reruns the local query and refetches page 0 from the server.
   */
  public void onEventMainThread(RefreshDataEvent event) {
    getActivity().getSupportLoaderManager().restartLoader(ARTICLE_LOADER_ID, null, this);
    loadArticles(0);
  };

  public void onEventMainThread(ReceiveUserNotifyEvent event) {
    refreshUnreadBadge();
  }

  @Override
  public void onItemRemoved(Card card, Article article) {
    adapter.remove(card);
    if ((adapter.getCount() == 1 && adapter.getItem(0) instanceof EmptyStateCard) || (adapter.getCount() == 0)) {
      // The counts come from the last user row delivered by the user loader.
      if (userInfo != null
          && ((listType == 5 && userInfo.postCount > 0) || (listType == 6 && userInfo.likeCount > 0))) {
        showLoadingPlaceholder();
        pageOffset = 0;
        loadArticles(0);
      } else {
        showEmptyState();
      }
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader cursor = null;
    switch (id) {
      case USER_LOADER_ID:
        cursor = new CursorLoader(getActivity(), ContentProvider.createUri(UserInfo.class, null), null, "user_id=?",
            new String[] { "" + userId }, null);
        break;
      case ARTICLE_LOADER_ID:
        if (this.listType == 5) {
          cursor = ArticleLoaders.createPostLoader(appContext, userId, "post_article");
        } else {
          cursor = ArticleLoaders.createLoader(appContext, userId, "like_article");
        }
        break;
      default:
        break;
    }
    return cursor;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    handleLoadResult(loader, (Cursor) data);
  }

  public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
    Log.d(TAG, "onLoadFinished");
    switch (loader.getId()) {
      case USER_LOADER_ID:
        // Only the first row is read; an empty cursor leaves userInfo and the header unchanged.
        if (data.moveToFirst()) {
          userInfo = new UserInfo();
          userInfo.loadFromCursor(data);
          bindUserInfo(userInfo);
          adapter.setPostCount(userInfo.postCount);
          adapter.setLikeCount(userInfo.likeCount);
          adapter.notifyDataSetChanged();
        }
        break;
      case ARTICLE_LOADER_ID:
        List<Article> articles = new ArrayList<Article>();
        // Rewinds first, because a loader can deliver the same cursor again with its position
        // already at the end.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
          Article article = ArticleLoaders.parseArticle(data);
          articles.add(article);
        }
        showArticles(articles);
        break;
      default:
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {

  }
}
