/*
 * Shows a pull-to-refresh list of articles whose rows come from a cursor loader that each subclass
 * supplies through getLoaderId and getCursorLoader, while server requests are sent with a paging
 * anchor and a subclass-built search filter. A pull down, a RefreshDataEvent or a resume before
 * any success starts again from anchor 0. A pull up or scrolling onto the last row sends the saved
 * anchor. The response listener only updates the anchor, hasMore and the indicators through
 * loadFinish; rows reach the adapter when the loader hands a cursor to doRefresh, which also
 * restores the recorded scroll position. The flags loading, isPullUp, hasMore and
 * articleRefreshSuccess are shared by these paths and decide which pull directions stay enabled.
 */
package com.callarix.app.main.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.main.adapter.ArticleWithCommentCursorAdapter;
import com.callarix.app.main.adapter.BaseArticleCursorAdapter;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.config.GPSUtil;
import com.callarix.event.ListScrollEvent;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.Article;
import com.callarix.net.request.article.GetArticleListRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/**
 * Subclasses must supply a loader id, a cursor loader and a search filter; the fragment itself
 * serves as loader callbacks and item click listener.
 */
public abstract class BaseArticleListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    protected static final String SCROLL_POS = "scroll_pos";
    protected static final String SCROLL_TOP = "scroll_top";
    protected String TAG = BaseArticleListFragment.class.getSimpleName();
    protected Context mContext;

    protected PullToRefreshListView mListView;
    protected BaseArticleCursorAdapter mAdapter;

    /**
     * True while the server may have more pages. It is set false before each load-more request and
     * set true again only when a successful response carries a non-empty article list.
     */
    protected boolean hasMore = true;
    /**
     * Paging anchor sent with each request. It is reset to 0 on refresh and replaced by the anchor
     * of each successful non-null response, even when that response's list is empty.
     */
    protected int mAnchor = 0;
    protected GetArticleListRequest mGetArticleListRequest;

    /**
     * Replaced in onCreate by getLoaderId. Loaders are restarted on the activity's LoaderManager,
     * so each subclass needs its own id to keep their loaders apart.
     */
    private int LOADER_ARTICLE = 0;

    /**
     * Set when scrolling onto the end starts a bottom refresh and cleared by every response, so
     * further scrolling does not start another one while a request is open.
     */
    private boolean loading = false;
    /**
     * True only from a pull-up until the next onScroll callback. loadFinish and doRefresh use it
     * to tell a load-more completion from a top refresh.
     */
    private boolean isPullUp = false;
    private boolean isScrollAnimable = false;
    private View mRoot;

    /**
     * Posted to the list view from onResume so the refreshing state is set from the view's message
     * queue rather than inside the resume call.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            mListView.setRefreshing();
        }
    };
    private int scrollPosition;
    private int scrollTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        mAdapter = getAdapter();
        LOADER_ARTICLE = getLoaderId();
        // restartLoader drops any loader already under this id in the activity, so the cursor
        // always comes from this fragment's getCursorLoader.
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ARTICLE, null, this);
        refreshOnFirstResume = needRefreshOnFirstResume();
    }

    protected BaseArticleCursorAdapter getAdapter() {
        return new ArticleWithCommentCursorAdapter(getActivity());

    }

    protected boolean needRefreshOnFirstResume() {
        return true;
    }

    protected void setMode() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view destruction. On recreation it is detached from its old
        // parent before being returned, because a view can have only one parent, and the listeners
        // below are not installed again.
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null)
                parent.removeView(mRoot);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_base_article_list, null);
            mListView = (PullToRefreshListView) mRoot.findViewById(R.id.list);
            // onItemClick subtracts these header rows from the clicked position.
            addHeader(mListView.getRefreshableView());
            mListView.setAdapter(mAdapter);
            setMode();
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    refreshData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    isPullUp = true;
                    loadMore();
                }
            });
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int mLastVisiableItem;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only the comment adapter has like loading; it is paused while the list moves
                    // and resumed once it stops. HomePageFragment listens for the posted
                    // ListScrollEvent and fades its question button.
                    if (mAdapter instanceof ArticleWithCommentCursorAdapter) {
                        if (scrollState == 0) {// 滑动停止
                            ((ArticleWithCommentCursorAdapter) mAdapter).setIsLikeLoad(true);
                            EventBus.getDefault().post(new ListScrollEvent(false));
                        } else {// 正在移动
                            ((ArticleWithCommentCursorAdapter) mAdapter).setIsLikeLoad(false);
                            EventBus.getDefault().post(new ListScrollEvent(true));
                        }
                    }
                    BaseArticleListFragment.this.onScrollStateChanged(view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Every scroll callback clears isPullUp, so the flag survives only until the
                    // list next scrolls.
                    isPullUp = false;
                    recordListViewPosition();
                    mLastVisiableItem = firstVisibleItem + visibleItemCount;
                    // Auto-load fires when the last visible row is the list's final row, the
                    // adapter holds more than one row, more pages may exist and no load is open.
                    // For example, first visible 8 plus 5 visible reaches a count of 13.
                    if (mLastVisiableItem == view.getCount() && mAdapter.getCount() > 1 && hasMore && !loading) {
                        // The lock is the anonymous scroll listener, not the fragment; the second
                        // check lets only one caller set loading.
                        synchronized (this) {
                            if (!loading) {
                                loading = true;
                                mListView.setRefreshingFromBottom();
                            }
                        }
                    }
                    if (isScrollAnimable) {
                        // Image tags are looked up one position below the list index. For example,
                        // firstVisibleItem 3 with 4 visible covers position:2 to position:5. When
                        // firstVisibleItem is 0, start is -1 and only that -1 is skipped.
                        int start = firstVisibleItem - 1;
                        for (int i = start; i < start + visibleItemCount; i++) {
                            if (i >= 0) {
                                String tag = "position:" + i;
                                ActiveImageView imageview = (ActiveImageView) mListView.getRefreshableView().findViewWithTag(tag);
                                if (imageview != null) {
                                    imageview.scrollTheImage();
                                }
                            }
                        }
                    }
                    BaseArticleListFragment.this.onScrolling(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });

            mListView.setOnItemClickListener(this);
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (!mAdapter.isCursorValid())
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ARTICLE, null, this);
        return mRoot;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // The list's header rows (the newest list's post card) come before the adapter's rows.
            Article article = mAdapter.getItem(position - ((ListView) parent).getHeaderViewsCount());
            if (article != null) {
                // The row's view count is raised by one in place before the detail screen opens,
                // so the list shows the new count without reloading.
                TextView comment_count = (TextView) view.findViewById(R.id.comment_count);
                if (comment_count != null) {
                    comment_count.setText(getResources().getString(R.string.article_watch_count_str,
                            ++article.glanceCount));
                }
                ArticleDetailActivity.launch(getActivity(), article.articleId, article.arType, false);
            }
        }
    }

    public void setScrollAnimable(boolean isScrollAnimable) {
        this.isScrollAnimable = isScrollAnimable;
    }

    public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    protected void addHeader(ListView listview) {
    }

    /**
     * Saves the first visible position and the pixel offset of its top edge, which is negative
     * when that row is partly scrolled off. doRefresh later passes both to setSelectionFromTop.
     */
    private void recordListViewPosition() {
        ListView listView = mListView.getRefreshableView();
        scrollPosition = listView.getFirstVisiblePosition();
        // With an empty list scrollTop keeps its earlier value.
        if (listView.getCount() > 0) {
            View v = listView.getChildAt(0);
            scrollTop = (v == null) ? 0 : v.getTop();
        }
    }

    /**
     * Set by the first successful response after a reset. While false, becoming visible or
     * resuming starts a refresh, and doRefresh skips loadFinish.
     */
    private boolean articleRefreshSuccess;
    private boolean refreshOnFirstResume;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() requires the fragment's view, so mListView exists by the time it is used
        // here.
        if (isVisibleToUser && isVisible() && !articleRefreshSuccess) {
            mListView.setRefreshing();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag never changes after onCreate, so this repeats on every resume until a response
        // succeeds.
        if(refreshOnFirstResume && !articleRefreshSuccess) {
            mListView.post(refreshTask);
        }
    }

    /**
     * Starts over from anchor 0 and clears the saved position, so doRefresh scrolls to the top
     * when the new cursor arrives.
     */
    protected void refreshData() {
        articleRefreshSuccess = false;
        mAnchor = 0;
        sendRequest(mAnchor);
        this.scrollPosition = 0;
        this.scrollTop = 0;
    }

    protected abstract int getLoaderId();

    protected abstract Loader<Cursor> getCursorLoader();

    /**
     * lastCount is the row count before this page; loadFinish compares it to see whether the page
     * added rows. Clearing hasMore before sending stops a second pull-up from sending a duplicate
     * request, and the response sets it again. If hasMore was already false, the footer closes and
     * only pull-down stays enabled.
     */
    protected void loadMore() {
        lastCount = mAdapter.getCount();
        if (hasMore) {
            hasMore = false;
            sendRequest(mAnchor);
        } else {
            loadFinish();
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the indicator and cancels the open request when the view goes away; the view
        // itself stays in mRoot for reuse.
        mListView.onRefreshComplete();
        if (mGetArticleListRequest != null)
            mGetArticleListRequest.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Registration happens in onCreateView but is removed only here, so events keep arriving
        // while the view is destroyed and the fragment still exists.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract SollanorProto.SearchFilter buildFilter();

    /**
     * Only one request is open at a time: the previous one is cancelled and replaced. buildFilter
     * is called again for every request.
     */
    public void sendRequest(final int anchor) {
        if (mGetArticleListRequest != null)
            mGetArticleListRequest.cancel();
        mGetArticleListRequest = new GetArticleListRequest(mContext, new ArticleListResponseListener());
        mGetArticleListRequest.setAnchor(anchor).setSearchFilter(buildFilter());
        SollaNorApplication.getRequestQueue().add(mGetArticleListRequest);
    }

    /**
     * Serves both refresh and load-more requests. It clears loading and calls the subclass hook
     * first, whatever the error code.
     */
    class ArticleListResponseListener implements Response.Listener<SollanorProto.SCGetArticleListRet> {

        @Override
        public void onResponse(int errorCode, SollanorProto.SCGetArticleListRet response) {
            loading = false;
            onRefreshArticleFinish();

            // Any non-zero code, a null response or an empty article list sets hasMore false, so
            // loadFinish leaves only pull-down enabled. Only a non-empty list keeps paging on.
            if (errorCode == 0) {
                if (!articleRefreshSuccess)
                    articleRefreshSuccess = true;
                if (response == null) {
                    hasMore = false;
                    loadFinish();
                } else {
                    mAnchor = response.getAnchor();

                    if(response.getArticleListList() != null && response.getArticleListList().size() != 0){
                        hasMore = true;
                        loadFinish();
                    }else{
                        hasMore = false;
                        loadFinish();
                    }
                }
            } else {
                hasMore = false;
                loadFinish();
            }
        }
    }

    protected void onRefreshArticleFinish() {

    }

    /**
     * After a pull-up, rows added since loadMore decide the modes. For example, lastCount 20 with
     * 30 rows now keeps both directions, while 20 rows now leaves pull-from-start only. After a
     * top refresh, both directions are re-enabled. A false hasMore then overrides either case to
     * pull-from-start. Does nothing while mListView is null.
     */
    public void loadFinish() {
        if (mListView != null) {
            if (isPullUp) {
                boolean hasMoreData;
                if (mAdapter.getCount() > lastCount)
                    hasMoreData = true;
                else
                    hasMoreData = false;
                // Becomes the baseline for the next pull-up comparison.
                lastCount = mAdapter.getCount();
                mListView.onLoadMoreComplete(hasMoreData);
                if (mAdapter.getCount() > 1 && hasMoreData)
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                else
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            if (!hasMore)
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Runs for every cursor the loader delivers. loadFinish runs only once a response has
     * succeeded, so a cursor arriving before the server answers leaves the indicator showing.
     */
    protected void doRefresh(Cursor cursor) {
        mAdapter.swapCursor(cursor);
        if (articleRefreshSuccess)
            loadFinish();
        if (mListView != null) {
            int top = scrollTop;
            // After a load-more, the footer height is added to the saved offset: scrollTop -40
            // with a 60 px footer restores at 20. At position 0, or after a pull-down, the saved
            // offset is used as is.
            if (scrollPosition != 0 && isPullUp) {
                top = top + mListView.getFooterSize();
            }
            mListView.getRefreshableView().setSelectionFromTop(scrollPosition, top);
        }
    }

    /**
     * Login refreshes every list except a non-empty newest list. A city change refreshes only the
     * hot list, or any list that is still empty.
     */
    public void onEventMainThread(RefreshDataEvent event) {
        if (event.isLoginTrigger()) {
            if (getLoaderId() != AritcleLoaderId.NEWEST || mAdapter.getCount() == 0)
                doRefreshByEvent();
        } else if (event.isChangeCityTrigger()) {
            if (getLoaderId() == AritcleLoaderId.HOT || mAdapter.getCount() == 0)
                doRefreshByEvent();
        }
    }

    /**
     * Empties the rows and resets position and success flag before restarting the loader, so the
     * next cursor scrolls to the top and a later resume or visibility change refreshes again.
     */
    private void doRefreshByEvent() {
        mAdapter.swapCursor(null);
        mListView.setRefreshing(true);
        scrollPosition = 0;
        scrollTop = 0;
        articleRefreshSuccess = false;
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ARTICLE, null, this);
    }

    /**
     * Only errors with cmdId 11 close this list's indicators; other commands are ignored.
     */
    public void onEventMainThread(NetworkErrorEvent event) {
        if (event.cmdId == 11) {
            loadFinish();
        }
    }

    /**
     * Starting point for subclass filters: the builder's position holds longitude, latitude and
     * city id from GPSUtil, read at call time.
     */
    protected SollanorProto.SearchFilter.Builder getSearchBuilder() {
        SollanorProto.SearchFilter.Builder filterBuilder = SollanorProto.SearchFilter.newBuilder();
        SollanorProto.GeoPosition.Builder geoBuilder = SollanorProto.GeoPosition.newBuilder();
        geoBuilder.setLon(GPSUtil.getLng(mContext));
        geoBuilder.setLat(GPSUtil.getLat(mContext));
        geoBuilder.setCityId(GPSUtil.getSelectableCityId(mContext));// 获取当前所填选的城市
        filterBuilder.setPos(geoBuilder);
        return filterBuilder;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader , Cursor cursor) {
        // Cursors from loaders with other ids are ignored.
        if (loader.getId() == LOADER_ARTICLE) {
            doRefresh(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the old cursor so the adapter stops using it once the loader resets.
        mAdapter.swapCursor(null);
    }


    /**
     * Adapter row count before the last load-more, or after the last pull-up completion.
     */
    private int lastCount;

    /**
     * Loader ids for the article lists. Because all lists share the activity's LoaderManager, each
     * must be distinct. HOT and NEWEST are also checked by the RefreshDataEvent handler.
     */
    public static class AritcleLoaderId {
        public static final int LABEL = 1000;
        public static final int HOT = 1010;
        public static final int NEWEST = 1020;
        public static final int RECOM_EBUY = 1030;
        public static final int RECOM_RESTAURANT = 1040;
        public static final int RESTAURANT = 1050;
        public static final int FOLLOW = 1060;
        public static final int MY_RECOM = 1070;
        public static final int MY_COLLECTION = 1080;
        public static final int RECOM_FOLLOW_USER = 1090;
    }
}
