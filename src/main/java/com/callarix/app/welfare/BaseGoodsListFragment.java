/*
 * Shows a pull-to-refresh goods list that is first filled from up to 10 locally stored Goods rows,
 * then refreshed from the server and paged by an anchor. Subclasses supply the search type and can
 * turn off the automatic first refresh. A pull-down or a first-page request sends anchor 0 and
 * replaces the list. A pull-up, or scrolling to the bottom, sends the last anchor the server
 * returned. The flags hasMore, loadMorePending and isPullUp are shared by the request listener,
 * the scroll listener and the network-error handler, and loadFinish reads them to end the correct
 * indicator.
 */
package com.callarix.app.welfare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.model.Goods;
import com.callarix.net.request.shop.GetGoodsListRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseGoodsListFragment extends Fragment {
	protected static final String TAG = BaseGoodsListFragment.class.getSimpleName();
	
	private View mRoot;
	private PullToRefreshListView mListView;
	private GoodsListAdapter mAdapter;
	private GetGoodsListRequest mGetGoodsListRequest;
	/**
	 * Paging cursor: 0 asks for the first page, and after each successful response it is replaced
	 * by the server's anchor.
	 */
	private int mAnchor = 0;
	private boolean isPullUp;
	/**
	 * Cleared when a load-more starts. It is set true again only by a non-empty page or a failed
	 * load-more, so an empty page ends paging.
	 */
	private boolean hasMore = true;
	private boolean loadMorePending;
	private boolean refreshOnFirstResume = true;
	
	/**
	 * Saved on every scroll, then restored by setSelection after a load-more finishes.
	 */
	private int scrollPosition;
	private int scrollTop;
	/**
	 * Stays false until a first-page request succeeds. While it is false, becoming visible or
	 * resuming starts a refresh.
	 */
	private boolean articleRefreshSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new GoodsListAdapter(getActivity());
		//加载本地数据
		List<Goods> goodsList = new Select().from(Goods.class)
				.limit(10).execute();
		mAdapter.addAll(goodsList);
		// 子类可以重写决定是否自动刷新
		refreshOnFirstResume = setRefreshOnFirstResume();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is true only once the view is attached, so mListView has been created by the
		// time it is used here.
		if (isVisibleToUser && isVisible() && !articleRefreshSuccess) {
			// 自动刷新
            mListView.setRefreshing();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 子类可以重写决定fragment第一次显示时是否自动刷新
	 */
	protected boolean setRefreshOnFirstResume() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation and removed from its old parent, because a
		// view cannot be added to a second parent.
		if (mRoot != null) {
			ViewGroup parent = (ViewGroup) mRoot.getParent();
			if (parent != null) {
				parent.removeView(mRoot);
			}
		} else {
			mRoot = inflater.inflate(R.layout.fragment_base_goods_list, null);
			mListView = (PullToRefreshListView) mRoot.findViewById(R.id.list);
			mListView.setAdapter(mAdapter);
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		initListener();

		// onCreateView can run again for the same instance, so registration is guarded;
		// onDestroyView unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshOnFirstResume) {
			if (!articleRefreshSuccess) {
				// 自动刷新
				mListView.setRefreshing();
			}
		}
	}
	/**
	 * 发送请求 拉取列表
	 * 
	 * @param anchor
	 */
	private void sendGetGoodsListRequest(int anchor) {

		mAnchor = anchor;
		// Anchor 0 is a full refresh: it clears isPullUp so loadFinish ends the pull-down
		// indicator, and it resets the success flag.
		if (anchor == 0) {
			isPullUp = false;
			articleRefreshSuccess = false;
		}
		
		mGetGoodsListRequest = new GetGoodsListRequest(
				getActivity(), new GetGoodsListListener(
						anchor));
		mGetGoodsListRequest.setSearchType(setSearchType());
		mGetGoodsListRequest.setAnthor(anchor);

		SollaNorApplication.getRequestQueue().add(mGetGoodsListRequest);
	}

	public abstract int setSearchType();

	class GetGoodsListListener implements
			Response.Listener<SollanorMall.SCGetProductListRet> {
		private int anchor;

		public GetGoodsListListener(
				int anchor) {
			this.anchor = anchor;
		}

		@Override
		public void onResponse(int retCode, SollanorMall.SCGetProductListRet response) {

			if (retCode == 0) {
				// The adapter is cleared before the new items are added, so a refresh replaces the
				// cached rows. This happens even when the response is null.
				if (anchor == 0) {
					articleRefreshSuccess = true;
					mAdapter.clear();
				}

				if (response == null) {
					return;
				}

				List<SollanorMall.SCGetProductListRet.ProductItem> productItems = response.getPitemsList();
				// Only a non-empty page reopens paging. For a load-more that returns nothing,
				// hasMore stays false from loadMore.
				if (productItems != null && productItems.size() > 0) {
					hasMore = true;
				}

				List<Goods> goodsList = Goods
						.convertFromProductItem(response.getPitemsList());
				if (goodsList != null && goodsList.size() > 0) {
					mAdapter.addAll(goodsList);
				}

				// The next loadMore continues from this anchor.
				mAnchor = response.getAnchor();
			} else if (loadMorePending) {
				// A failed load-more leaves paging open so the next pull-up retries.
				hasMore = true;
			}
			// A response of any kind ends the pending load-more, so a later pull-up can send
			// again.
			loadMorePending = false;

			loadFinish();
		}

	}

	private void initListener() {
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						sendGetGoodsListRequest(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMore();
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Goods goods = (Goods) parent.getItemAtPosition(position);
				WelfareDetailActivity.launch(getActivity(), goods.goodsId);
			}

		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				recordListViewPosition();
				// 滚动到底部
				if (firstVisibleItem + visibleItemCount == view.getCount()
						&& mAdapter.getCount() > 1 && hasMore) {
					mListView.setRefreshingFromBottom();
				}

				// 通知可见条目中的图片随滚动更新
				int begin = firstVisibleItem - 1;
				for (int i = begin; i < begin + visibleItemCount; i++) {
					if (i < 0) {
						continue;
					}
					String key = "position:"
							+ i;
					ActiveImageView iv = (ActiveImageView) mListView
							.getRefreshableView().findViewWithTag(key);
					if (iv != null) {
						iv.scrollTheImage();
					}
				}
			}

		});
	}

	private void recordListViewPosition() {
		ListView lv = mListView.getRefreshableView();
		scrollPosition = lv.getFirstVisiblePosition();
		// On an empty list the previous scrollTop is kept.
		if (lv.getCount() > 0) {
			View firstChildView = lv.getChildAt(0);
			scrollTop = (firstChildView == null) ? 0 : firstChildView.getTop();
		}
	}

	public void onEventMainThread(NetworkErrorEvent networkErrorEvent) {
		final int pushId = networkErrorEvent.cmdId;
		// Only error events with this command id end loading. A pending load-more has paging
		// reopened so the next pull-up retries.
		if (pushId == 501) {
			if (loadMorePending) {
				loadMorePending = false;
				hasMore = true;
			}
			loadFinish();

		}
	}

	private void loadMore() {
		isPullUp = true;
		if (hasMore) {
			// hasMore is cleared before sending, so repeated bottom-scroll triggers cannot start a
			// second request.
			hasMore = false;
			loadMorePending = true;
			sendGetGoodsListRequest(mAnchor);
		} else {
			// With nothing more to load, the pull-up indicator is still ended, after a 300 ms
			// delay.
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadFinish();
				}
			}, 300);
		}
	}

	public void loadFinish() {
		if (mListView != null) {
			if (isPullUp) {
				// After a load-more, the saved scroll position is restored so the list does not
				// jump.
				mListView.onLoadMoreComplete(hasMore);
				setSelection();
			} else {
				mListView.onRefreshComplete();
			}
			// Once paging is closed, only pull-down remains enabled.
			if (!hasMore) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private void setSelection() {
		if (mListView != null) {
			mListView.getRefreshableView().setSelectionFromTop(scrollPosition,
					scrollTop);
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		// Cancels the latest request sent for this fragment.
		if (mGetGoodsListRequest != null) {
			mGetGoodsListRequest.cancel();
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
