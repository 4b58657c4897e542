/*
 * Base fragment for the dish, merchant and user search result lists, built on a pull-to-refresh
 * list that works in both directions. Pulling down restarts the search at anchor 0. Pulling up, or
 * scrolling to the bottom, asks loadMore for the next page. Subclasses supply the adapter in
 * setAdapter and send requests in doSearch; their response handlers set mAnchor, hasMore and
 * loading, then call loadFinish to stop the indicator and choose the list mode. The root view is
 * cached, so listeners and the first refresh are set up once, while EventBus registration happens
 * on every onCreateView and is undone in onDestroyView.
 */
package com.callarix.app.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.callarix.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/**
 * 对于搜索的基类fragment</br>
 * 包含菜，商家，人的搜索页面</br>
 * 主要添加了下拉刷新和上拉加载功能</br>
 */
public abstract class BaseSearchResultFragment extends Fragment {

	protected static String TAG = BaseSearchResultFragment.class.getSimpleName();
	/**
	 * Argument key the factory methods use to store the search text; onCreate reads it, so
	 * arguments must be set before the fragment is created.
	 */
	protected static String KEY = "search_key";

	protected Context mContext;

	protected PullToRefreshListView mListView;

	protected BaseAdapter mAdapter;

	/**
	 * Paging cursor passed to doSearch. A value of 0 means the first page, and the subclass
	 * handlers then clear the adapter; otherwise it holds the anchor from the last non-empty
	 * response.
	 */
	protected int mAnchor;
	protected String mKey;

	protected View emptyView;

	/**
	 * Set by the scroll listener before it triggers a bottom refresh and cleared by the response
	 * handlers, so only one automatic load runs at a time.
	 */
	protected boolean loading = false;
	protected boolean hasMore = true;
	/**
	 * Tells loadFinish whether to end a load-more with onLoadMoreComplete or a plain refresh with
	 * onRefreshComplete.
	 */
	protected boolean isPullUp = false;
	/**
	 * Adapter size taken when a pull-up starts. For example, 20 before and 35 after makes
	 * loadFinish report new items.
	 */
	private int lastCount;
	/** 缓存的根视图 */
	private View mRoot;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		Bundle args = getArguments();
		mKey = args.getString(KEY);
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached root may still be attached to the previous container when the view is
		// recreated; it is detached because Android rejects returning a view that already has a
		// parent.
		if (null != mRoot) {
			if (mRoot.getParent() != null) {
				ViewGroup parent = (ViewGroup) mRoot.getParent();
				parent.removeView(mRoot);
			}
		} else {
			mRoot = inflater.inflate(R.layout.fragment_base_search_result_list, null);
			mListView = (PullToRefreshListView) mRoot.findViewById(R.id.list);
			emptyView = mRoot.findViewById(R.id.emptyView);

			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			// Both hooks run before the listeners are attached, and setAdapter must assign
			// mAdapter because the listeners and loadFinish call it.
			setDivider();
			setAdapter();

			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					// Resetting the cursor makes the response handler clear the old results before
					// adding the first page.
					mAnchor = 0;
					doSearch(mKey, mAnchor);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					isPullUp = true;
					lastCount = mAdapter.getCount();
					loadMore();
				}
			});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private int mLastVisiableItem;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Every scroll clears isPullUp, so loadFinish treats the result as a plain
					// refresh unless onPullUpToRefresh sets it again.
					isPullUp = false;
					mLastVisiableItem = firstVisibleItem + visibleItemCount;
					// Bottom is reached when the last visible position equals the item count; for
					// example, first 10 + visible 8 = 18 with count 18 triggers. More than one
					// item, more pages and no load in flight are also required.
					if (mLastVisiableItem == view.getCount() && mAdapter.getCount() > 1 && hasMore && !loading) {
						// 防止重复触发加载
						synchronized (this) {
							// Checked again inside the lock so two scroll callbacks can't both
							// start a bottom refresh.
							if (!loading) {
								loading = true;
								mListView.setRefreshingFromBottom();
							}
						}
					}
					handleOnScroll(view, firstVisibleItem, visibleItemCount);
				}

			});

			// Runs only when the root is freshly inflated; a reused view keeps the results it
			// already shows.
			mListView.setRefreshing();
		}

		EventBus.getDefault().register(this);
		return mRoot;
	}
	
	/**
	 * 具体实现由不同的子类实现
	 */
	protected void handleOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount){
		
	};

	/**
	 * Clearing hasMore before the request blocks further page loads until a non-empty response
	 * sets it back to true. With no more pages, the indicator is closed and pull-up is turned off.
	 */
	protected void loadMore() {
		if (hasMore) {
			hasMore = false;
			doSearch(mKey, mAnchor);
		} else {
			loadFinish();
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Only a different key restarts the search from anchor 0; the same key is ignored. The key
	 * must not be null, and the view must already exist for mListView.
	 */
	public void update(String key) {
		if (!key.equals(mKey)) {
			mKey = key;
			mAnchor = 0;
			mListView.setRefreshing();
		}
	}

	protected abstract void setAdapter();

	protected void setDivider() {

	}

	public void onDestroyView() {
		mListView.onRefreshComplete();
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	protected abstract void doSearch(String key, int anchor);

	/**
	 * An empty adapter shows the empty view and allows only pull-down; otherwise both directions
	 * are enabled. The last step turns pull-up off whenever hasMore is false.
	 */
	protected  void loadFinish() {
		if (mListView != null) {
			if (mAdapter.isEmpty()) {
				mListView.getRefreshableView().setEmptyView(emptyView);
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mListView.getRefreshableView().setEmptyView(null);
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			if (isPullUp) {
				boolean hasNewItems = mAdapter.getCount() > lastCount;
				lastCount = mAdapter.getCount();
				mListView.onLoadMoreComplete(hasNewItems);
			} else {
				mListView.onRefreshComplete();
			}
			if (!hasMore) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

	}
	
	public abstract String getTAG();
}
