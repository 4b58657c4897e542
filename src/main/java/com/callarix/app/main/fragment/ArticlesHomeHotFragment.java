/*
 * Shows a pull-to-refresh list of recommended articles and subjects, with a banner card as the
 * list header and an expert-users card as the first row after a fresh load. Pulling down calls
 * refreshData, which resets the anchor to 0 and requests the list, the user card and the banner
 * windows again. Pulling up, or scrolling to the bottom, leads to loadMore, which asks for the
 * next page from the stored anchor. RecommentListResponseListener turns each reply into cards,
 * stores the new anchor and hasMore, and calls loadFinish. loadFinish ends the indicator and picks
 * which pull directions stay on, and EventBus events for login, city change or network error can
 * also start a refresh or end loading.
 */
package com.callarix.app.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.adapter.HomeHotAdapter;
import com.callarix.app.main.card.DarenCard;
import com.callarix.app.main.card.MagicWindowCard;
import com.callarix.app.main.card.list.ArticleCard;
import com.callarix.app.subjects.SubjectItemCard;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.ArticleUtils;
import com.callarix.net.request.subjects.GetRecommentListRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 吃货社区 热门文章
 */

public class ArticlesHomeHotFragment extends Fragment {
    protected String TAG = ArticlesHomeHotFragment.class.getSimpleName();

    protected PullToRefreshCardListView mListView;
    private HomeHotAdapter mAdapter;
    protected Context mContext;
    private View mRoot;

    /**
     * Becomes true on the first status-0 reply after refreshData or doRefreshByEvent clears it;
     * while it is false, onResume and setUserVisibleHint start a refresh.
     */
    private boolean articleRefreshSuccess;
    private boolean refreshOnFirstResume;

    /**
     * loadMore clears this before it sends a request, and a non-empty reply sets it again, so
     * while a page is loading a second pull-up finishes at once and turns pull-up off.
     */
    protected boolean hasMore = true;
    /**
     * Paging position sent with each request; 0 means the first page, which makes
     * makeRecommentListCard clear the adapter, and each successful reply replaces it with the
     * anchor the server returns.
     */
    protected int mRecommentAnchor = 0;

    protected GetRecommentListRequest mGetRecommentListRequest;

    /**
     * Adapter size taken just before a load-more request; loadFinish compares the new size with it
     * to tell whether rows were added.
     */
    private int lastCount;
    /**
     * Set by the scroll listener when it starts a bottom refresh, and cleared by every reply, so
     * scrolling cannot start a second one while a request is pending.
     */
    private boolean loading = false;
    /**
     * First visible position and its child's top offset, recorded on each scroll and reset to 0
     * when a refresh starts.
     */
    private int scrollPosition;
    private int scrollTop;

    /**
     * True from onPullUpToRefresh until the next onScroll; loadFinish uses it to choose between
     * ending a load-more and ending a pull-down refresh.
     */
    private boolean isPullUp = false;
    private boolean isScrollAnimable = false;

    private DarenCard mDarenCard;
    private CardView mMagicWindowHeardView;
    private MagicWindowCard mMagicWindowCard;

    /**
     * Posted from onResume, so setRefreshing runs later from the list view's message queue rather
     * than inside onResume itself.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            mListView.setRefreshing();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportStatTool.getInstance(getActivity()).addReportStat(5);
        mContext = getActivity().getApplicationContext();
        // init adapter
        List<Card> cards = new ArrayList<Card>(0);
        mAdapter = new HomeHotAdapter(mContext, cards);

        refreshOnFirstResume = needRefreshOnFirstResume();
        // addHeader replaces this instance when the view is first built, so the card bound to the
        // header is the one created there.
        mMagicWindowCard = new MagicWindowCard(getActivity(), getChildFragmentManager());
        mDarenCard = new DarenCard(getContext(), darenListener);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view rebuilds and is only inflated once; it must first be
        // removed from its old parent, because Android throws if a view that still has a parent is
        // added to another one.
        if (mRoot != null) {
            if (mRoot.getParent() != null) {
                ViewGroup parent = (ViewGroup) mRoot.getParent();
                parent.removeView(mRoot);
            }
        } else {
            mRoot = inflater.inflate(R.layout.fragment_home_hot_article, null);
            mListView = (PullToRefreshCardListView) mRoot.findViewById(R.id.list);
            // 魔法窗普通文章fragment加入魔法窗banner
            addHeader(mListView.getRefreshableView());
            mListView.setAdapter(mAdapter);
            setMode();// 是否支持上拉、下拉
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
                    ArticlesHomeHotFragment.this.onScrollStateChanged(view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    isPullUp = false;
                    recordListViewPosition();
                    mLastVisiableItem = firstVisibleItem + visibleItemCount;
                    // Starts a bottom refresh when the last visible index reaches the full count,
                    // headers included, and there is more than one card (the first-page user card
                    // alone does not count), more data and no load running.
                    if (mLastVisiableItem == view.getCount() && mAdapter.getCount() > 1 && hasMore && !loading) {
                        // loading is read again inside the lock, so two scroll callbacks that both
                        // passed the first test start only one refresh.
                        synchronized (this) {
                            if (!loading) {
                                loading = true;
                                mListView.setRefreshingFromBottom();
                            }
                        }
                    }
                    if (isScrollAnimable) {
                        // Image tags use positions shifted by one from list positions; a negative
                        // position is skipped.
                        int start = firstVisibleItem - 1;
                        for (int i = start; i < start + visibleItemCount; i++) {
                            if (i >= 0) {
                                String tag = "position:" + i;
                                ActiveImageView imageview = (ActiveImageView) mListView.getRefreshableView()
                                        .findViewWithTag(tag);
                                if (imageview != null)
                                    imageview.scrollTheImage();
                            }
                        }
                    }
                    // Subclass hook, called after the built-in paging and image handling.
                    onScrolling(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
        // onCreateView can run again on the reused root while the fragment is still registered; it
        // is unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mRoot;
    }

    /**
     * 第一次直接展示的List是否需要刷新
     */
    protected boolean needRefreshOnFirstResume() {
        // Subclasses can return false to skip the automatic refresh on first resume.
        return true;
    }

    protected void setMode() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    protected void onRefreshArticleFinish() {
    }

    public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {

    }

    /**
     * The banner pager scrolls by itself only while the list is idle with position 0, the header,
     * showing first; any other state stops it.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断是否滚动到顶部，可以自动滚屏，否则不能自动滚动
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getFirstVisiblePosition() == 0) {
            mMagicWindowCard.startAutoScrollPager();
        } else {
            mMagicWindowCard.stopAutoScrollPager();
        }
    }

    /**
     * 魔法窗文章首界面,只是加入魔法窗banner
     */
    protected void addHeader(ListView listview) {
        mMagicWindowHeardView = (CardView) View.inflate(getContext(), R.layout.hot_daren_cardview, null);
        mMagicWindowCard = new MagicWindowCard(getActivity(), getChildFragmentManager());
        mMagicWindowHeardView.setVisibility(View.VISIBLE);
        listview.addHeaderView(mMagicWindowHeardView);
        mMagicWindowHeardView.setCard(mMagicWindowCard);

    }

    /**
     * If the list is empty, scrollTop keeps its old value and only scrollPosition is updated.
     */
    private void recordListViewPosition() {
        ListView listView = mListView.getRefreshableView();
        scrollPosition = listView.getFirstVisiblePosition();
        if (listView.getCount() > 0) {
            View v = listView.getChildAt(0);
            scrollTop = (v == null) ? 0 : v.getTop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() keeps a visibility change from starting a refresh before the view exists;
        // the refresh runs only until one has succeeded.
        if (isVisibleToUser
                && isVisible() && !articleRefreshSuccess) {
            mListView.setRefreshing();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnFirstResume && !articleRefreshSuccess) {
            mListView.post(refreshTask);
        }
    }

    /**
     * With the anchor at 0, the reply replaces the whole list rather than adding to it.
     */
    protected void refreshData() {
        articleRefreshSuccess = false;
        mRecommentAnchor = 0;
        sendRecommentRequest(mRecommentAnchor);
        scrollPosition = 0;
        scrollTop = 0;
        mDarenCard.requestDaren(darenListener);
        mMagicWindowCard.requestMagicWindows();
    }

    /**
     * If no more data is known, it finishes at once and leaves only pull-down enabled.
     */
    protected void loadMore() {
        lastCount = mAdapter.getCount();
        if (hasMore) {
            hasMore = false;
            sendRecommentRequest(mRecommentAnchor);
        } else {
            loadFinish();
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 加载结束
     */
    public void loadFinish() {
        // mListView is null until onCreateView has run, and a network error event can arrive
        // before then.
        if (mListView != null) {
            if (isPullUp) {
                // For example, lastCount 21 and 31 rows after the reply give true, so the footer
                // shows success and both directions are enabled again; an empty page leaves 21,
                // gives false, and hasMore is false.
                boolean hasNewItem = (mAdapter.getCount() > lastCount) ? true : false;
                lastCount = mAdapter.getCount(); // 重置count
                mListView.onLoadMoreComplete(hasNewItem);
                if (mAdapter.getCount() > 1 && hasNewItem) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                mListView.onRefreshComplete();
                if (hasMore) {
                    setMode();
                }
            }
            // Applies after both kinds of completion: with no more data, only pull-down refresh
            // stays available.
            if (!hasMore) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * A login and a city change both lead to the same reset-and-refresh.
     */
    public void onEventMainThread(RefreshDataEvent event) {
        if (event.isLoginTrigger()) {
            doRefreshByEvent();
        } else if (event.isChangeCityTrigger()) {
            doRefreshByEvent();
        }
    }

    private void doRefreshByEvent() {
        // Clearing articleRefreshSuccess lets a later resume or visibility change refresh again if
        // this refresh does not succeed.
        mListView.setRefreshing(true);
        scrollPosition = 0;
        scrollTop = 0;
        // 页面显示刷新需要重置参数
        articleRefreshSuccess = false;
    }

    public void onEventMainThread(NetworkErrorEvent event) {
        // Only error events with cmdId 11 end the loading state here; other ids are ignored.
        if (event.cmdId == 11) {
            loadFinish();
        }
    }

    /**
     * A null list changes nothing. Entries with an article become article cards, otherwise entries
     * with a subject become subject cards, and entries with neither are dropped.
     */
    private void makeRecommentListCard(List<SollanorProto.RecommentData> recommentDatas) {
        if (recommentDatas == null) {
            return;
        }
        ArrayList<Card> cards = new ArrayList<Card>(recommentDatas.size());
        // This relies on the anchor still holding the value of the request that was sent, so the
        // listener must update the anchor only after calling this method.
        if (mRecommentAnchor == 0) {
            mAdapter.clear();
            cards.add(mDarenCard);
        }

        for (int i = 0; i < recommentDatas.size(); i++) {
            SollanorProto.RecommentData recommentData = recommentDatas.get(i);
            if (recommentData.hasArticle()) {
                ArticleCard articleCard = new ArticleCard(getActivity(),
                        ArticleUtils.convertArticleInfoToArticle(recommentData.getArticle()));
                cards.add(articleCard);
            } else if (recommentData.hasSubject()) {
                SubjectItemCard subjectCard = new SubjectItemCard(getActivity(), recommentData.getSubject());
                cards.add(subjectCard);
            }
        }

        mAdapter.addAll(cards);
    }

    public void sendRecommentRequest(int anchor) {
        // Any earlier request is cancelled first, so a pull-down during a load-more replaces the
        // load-more request.
        if (mGetRecommentListRequest != null) {
            mGetRecommentListRequest.cancel();
        }
        mGetRecommentListRequest = new GetRecommentListRequest(new RecommentListResponseListener());
        mGetRecommentListRequest.setAnchor(anchor);
        SollaNorApplication.getRequestQueue().add(mGetRecommentListRequest);

    }

    class RecommentListResponseListener implements Response.Listener<SollanorProto.SCGetRecommentListRet> {
        @Override
        public void onResponse(int statusCode, SollanorProto.SCGetRecommentListRet response) {
            // Cleared whatever the status, so a failed page does not block later scroll-triggered
            // loads.
            loading = false;
            onRefreshArticleFinish();
            if (statusCode == 0) {
                // Set on any successful reply, including a load-more page.
                if (!articleRefreshSuccess) {
                    articleRefreshSuccess = true;
                }
                if (response == null) {
                    hasMore = false;
                    loadFinish();
                    return;
                }
                makeRecommentListCard(response.getRecommentListList());
                mRecommentAnchor = response.getAnchor();
                // An empty page stops paging: hasMore false makes loadFinish leave only pull-down
                // enabled.
                if (null == response.getRecommentListList() || response.getRecommentListList().size() == 0) {
                    hasMore = false;
                    loadFinish();
                } else {
                    hasMore = true;
                    loadFinish();
                }
            } else {
                // A failed reply also stops paging until a later successful refresh sets hasMore
                // again.
                hasMore = false;
                loadFinish();
            }
        }
    }

    /**
     * 获取大v的数据
     */
    private Response.Listener<SollanorProto.SCGetRecAttUsersRet> darenListener = new Response.Listener<SollanorProto.SCGetRecAttUsersRet>() {

        @Override
        public void onResponse(int statusCode, SollanorProto.SCGetRecAttUsersRet response) {
            // Replies that arrive after the activity has gone or is finishing are ignored.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (statusCode == 0 && mDarenCard != null && response != null) {
                mDarenCard.setRecUsers(response.getUserlistList());
            }
        }
    };
}
