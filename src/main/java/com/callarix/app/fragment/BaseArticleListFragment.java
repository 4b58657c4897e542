/*
 * Base class for article lists that show rows from a local cursor loader and fetch pages from the
 * server. onCreateView starts the subclass loader when the adapter is empty, and each delivered
 * cursor goes through onCursorLoaded into showCursor. loadPage sends one request at a time, built
 * with the subclass filter, and ArticleListCallback updates hasMore, anchor and responded. The
 * empty view appears only once the loader has delivered and the server has answered. A
 * RefreshDataEvent clears this state and restarts the loader.
 */
package com.callarix.app.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.callarix.R;
import com.callarix.api.ApiRequests;
import com.callarix.app.adapter.ArticleAdapter;
import com.callarix.app.widget.PullToRefreshCardListView;
import com.callarix.config.AppUtils;
import com.callarix.event.RefreshDataEvent;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.NetworkResponse;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

/**
 * <p/>
 * 展示文章列表的fragment的基类；
 */
public abstract class BaseArticleListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Subclasses overwrite tag and loaderId in their onCreate; hasMore and anchor are written by
     * ArticleListCallback.
     */
    protected String tag = BaseArticleListFragment.class.getSimpleName();
    protected int loaderId = 0;
    protected boolean hasMore = false;
    protected int anchor = 0;
    /**
     * The Adapter.
     */
    protected ArticleAdapter adapter;

    /**
     * loadFinished becomes true after the first cursor delivery and responded after any server
     * reply. The empty view is shown only when both are true, so a list is never marked empty
     * while either source is still pending.
     */
    private boolean loadFinished = false;
    private boolean responded = false;

    /**
     * The Refresh list.
     */
    protected PullToRefreshCardListView refreshList;
    /**
     * The Progress bar.
     */
    protected ProgressBar progressBar;
    /**
     * The App context.
     */
    protected Context appContext;

    /**
     * The Current request.
     */
    protected NetworkRequest currentRequest;

    /**
     * The Scroll position.
     */
    int scrollPosition;
    /**
     * The Scroll offset.
     */
    int scrollOffset;

    private RelativeLayout emptyView;
    private View rootView2;

    /**
     * The raw LoaderCallbacks type hands data over as Object, so it is cast back to the Cursor
     * that createLoader produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();
        // Inflated once with attachToRoot false, so the view is not added to the list here;
        // showEmptyView attaches it later.
        emptyView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, refreshList, false);
        adapter = new ArticleAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");

        // The root view is kept across view recreation. Android allows a view only one parent, so
        // it is removed from its old parent before being returned again. The adapter, mode and
        // listeners are set up only on the first inflation.
        if (rootView2 != null) {
            if (rootView2.getParent() != null)
            ((ViewGroup)rootView2.getParent()).removeView(rootView2);
        } else {
            rootView2 = inflater.inflate(R.layout.fragment_cardlist, null);
            progressBar = (ProgressBar) rootView2.findViewById(R.id.progress_bar);
            refreshList = (PullToRefreshCardListView) rootView2.findViewById(R.id.card_list);

            refreshList.setAdapter(adapter);
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            refreshList.setOnRefreshListener(new ArticleListRefreshListener(this));
            refreshList.setOnScrollListener(new ArticleListScrollListener(this));
        }

        // The refresh indicator keeps spinning until the server has answered once.
        if (!responded) {
            refreshList.setRefreshing(true);
        }

        // A restored view whose adapter still holds rows keeps them. Only an empty adapter
        // restarts the loader.
        if(adapter.getCount() > 0) {
        } else {
            getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);
        }

        // Registered on every onCreateView and unregistered in onDestroyView, so the pair stays
        // balanced per view.
        EventBus.getDefault().register(this);

        return rootView2;
    }

    @Override
    public void onDestroyView() {
        Log.d(tag, "onDestroyView");

        refreshList.onRefreshComplete();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Load page.
     *
     * @param loadMore the load more
     */
    protected void loadPage(int loadMore) {
        // Only one list request is kept in flight. Starting a new page cancels the previous one
        // before replacing currentRequest.
        if (currentRequest != null) {
            requestManager.cancelRequest(currentRequest);
        }

        currentRequest = ApiRequests.requestArticleList(appContext, loadMore, getSearchFilter(), new ArticleListCallback(loadMore));
        submitRequest(currentRequest);
    }

    /**
     * 显示数据；
     *
     * @param cursor the cursor
     */
    protected void showCursor(Cursor cursor) {

        // A detached fragment ignores the cursor.
        if (isDetached()) {
            return;
        }

        // Before the server answers, the cursor may hold only local data, so the indicator is left
        // spinning.
        if (responded) {
            refreshList.onRefreshComplete();
        }

        // An empty cursor is still swapped in so stale rows disappear. The empty view waits for a
        // server answer.
        if (cursor.getCount() <= 0) {
            adapter.swapCursor(cursor);
            if (responded) {
                showEmptyView();
            }
        } else {
            // The saved scroll position is reapplied after each swap; it is reset to 0/0 by a
            // refresh event.
            emptyView.setVisibility(View.GONE);
            adapter.swapCursor(cursor);
            ((ListView) refreshList.getRefreshableView()).setSelectionFromTop(scrollPosition, scrollOffset);
        }
    }

    /**
     * Show no result.
     */
    private void showEmptyView() {
        refreshList.setEmptyView(emptyView);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels the pending request. currentRequest is not cleared here, so
        // the next loadPage cancels it again.
        if (currentRequest != null) {
            requestManager.cancelRequest(currentRequest);
        }
    }

    /**
     * On event main thread.
     *
     * @param event the event
     */
    public void onEventMainThread(RefreshDataEvent event) {
        // Reloads only after a login or when the list is empty. All flags are reset so the empty
        // view again waits for both the loader and the server.
        if (event.login || adapter.getCount() == 0) {
            adapter.swapCursor(null);
            refreshList.setRefreshing(true);
            scrollPosition = 0;
            scrollOffset = 0;
            loadFinished = false;
            responded = false;

            getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    /**
     * A ResponseCallback for the article list request.
     *
     */
    class ArticleListCallback implements NetworkRequest.ResponseCallback {
        /**
         * A non-zero loadMore marks a paging request, and only such requests show the "no more"
         * toast when nothing comes back.
         */
        private int loadMore;

        /**
         * Instantiates a new Article list callback.
         *
         * @param loadMore the load more
         */
        public ArticleListCallback(int loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        public void onResponse(NetworkResponse response, Exception error) {
            // responded is set first, so every branch below and later showCursor calls treat the
            // server as answered.
            currentRequest = null;
            responded = true;

            // A missing response or a non-zero result code counts as failure. hasMore stays true,
            // the indicator stops, and no toast is shown.
            if (response == null || response.header.getResult() != 0) {
                hasMore = true;
                if (refreshList != null) {
                    refreshList.onRefreshComplete();
                }

                // The empty view needs the loader to have delivered too. Otherwise the next empty
                // cursor in showCursor shows it.
                if (adapter.getCount() == 0 && loadFinished) {
                    showEmptyView();
                }

                return;
            }

            // A reply without a body is treated as the end of the list.
            if (response.body == null) {
                hasMore = false;

                if (refreshList != null) {
                    refreshList.onRefreshComplete();
                }

                if (adapter.getCount() == 0 && loadFinished) {
                    showEmptyView();
                }

                if (loadMore != 0) {
                    CommonUtils.showToast(appContext, R.string.no_more);
                }

            } else {
                // The anchor from each successful reply is kept for later requests.
                SollanorProto.SCGetArticleListRet ret = (SollanorProto.SCGetArticleListRet) response.body;
                anchor = ret.getAnchor();
                // When articles arrive, the indicator is not stopped here. Because responded is
                // now true, the next showCursor call stops it.
                if (ret.getArticleListList() != null && ret.getArticleListList().size() != 0) {
                    hasMore = true;
                } else {
                    hasMore = false;
                    if (refreshList != null) {
                        refreshList.onRefreshComplete();
                    }

                    if (adapter.getCount() == 0 && loadFinished) {
                        showEmptyView();
                    }

                    if (loadMore != 0) {
                        CommonUtils.showToast(appContext, R.string.no_more);
                    }
                }
            }
        }
    }

    /**
     * Gets search filter.
     *
     * @return the search filter
     */
    protected abstract SollanorProto.SearchFilter getSearchFilter();

    /**
     * Create loader loader.
     *
     * @return the loader
     */
    protected abstract Loader<Cursor> createLoader();


    /**
     * Builds a search filter builder with the current position.
     *
     * @return the search filter builder
     */
    protected SollanorProto.SearchFilter.Builder buildFilterBuilder() {
        // Every filter starts with the device longitude, latitude and city. Subclasses add their
        // own fields and call build().
        SollanorProto.SearchFilter.Builder filterBuilder = SollanorProto.SearchFilter.newBuilder();
        SollanorProto.GeoPosition.Builder geoBuilder = SollanorProto.GeoPosition.newBuilder();
        geoBuilder.setLongitude(AppUtils.getLongitude(appContext));
        geoBuilder.setLatitude(AppUtils.getLatitude(appContext));
        geoBuilder.setCity(AppUtils.getCity(appContext));
        filterBuilder.setPosition(geoBuilder);
        return filterBuilder;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader comes from the subclass, so each list queries its own local data.
        return createLoader();
    }

    /**
     * On cursor loaded.
     *
     * @param loader the loader
     * @param data   the data
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        Log.d(tag, "onLoadFinished");

        // showCursor runs before loadFinished is set. Example: an empty cursor arrives first
        // (responded false, so no empty view), then a reply with no body finds count 0 and
        // loadFinished true and shows the empty view. In the reverse order, showCursor shows it
        // instead.
        showCursor(data);
        loadFinished = true;
    }

    /**
     * Clears the adapter cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the adapter no longer reads one the loader has released.
        adapter.swapCursor(null);
    }
}
