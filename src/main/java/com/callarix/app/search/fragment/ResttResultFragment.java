/*
 * Restaurant search results, with requests and responses handled like the other result pages and
 * scroll feedback for visible cover images. handleOnScroll maps visible list positions to item
 * tags and calls scrollTheImage on each cover found. onDestroyView cancels the pending request
 * before the base teardown ends the refresh and unregisters from EventBus.
 */
package com.callarix.app.search.fragment;

import android.os.Bundle;
import android.widget.AbsListView;

import com.callarix.app.SollaNorApplication;
import com.callarix.app.search.adapter.ResttResultAdapter;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.net.request.search.SearchRestaurantRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;

/**
 * 餐厅结果fragment</br>
 */
public class ResttResultFragment extends BaseSearchResultFragment {
	protected static String TAG = ResttResultFragment.class.getSimpleName();
	private ResttResultAdapter mAdapter;
	private SearchRestaurantRequest request;

	public static ResttResultFragment getInstance(String key) {
		ResttResultFragment f = new ResttResultFragment();
		Bundle args = new Bundle();
		args.putString(KEY, key);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void setAdapter() {
		mAdapter = new ResttResultAdapter(getActivity());
		super.mAdapter = mAdapter;
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void handleOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		// 列表带有头部，所以位置减一
		int start = firstVisibleItem - 1;
		// For example, firstVisibleItem 3 with 4 visible gives start 2, so tags "position:2" to
		// "position:5" are looked up. Index -1 is the header and is skipped.
		for (int i = start; i < start + visibleItemCount; i++) {
			if (i >= 0) {
				String tag = "position:" + i;
				// 当前显示的item封面View
				ActiveImageView imageview = (ActiveImageView) mListView.getRefreshableView().findViewWithTag(tag);
				// A row without a matching tagged cover view, or one not yet laid out, gives null
				// and is skipped.
				if (imageview != null) {
					imageview.scrollTheImage();
				}
			}
		}
	}

	private Response.Listener<SollanorProto.SCSearchResttRet> searchRestListener = new Response.Listener<SollanorProto.SCSearchResttRet>() {

		@Override
		public void onResponse(int rspCode, SollanorProto.SCSearchResttRet response) {
			loading = false;
			// The adapter is cleared for a first-page reply before rspCode is checked, so a failed
			// first search also empties the list.
			if (mAnchor == 0) {
				mAdapter.clear();
			}
			if (rspCode == 0) {
				if (response == null) {
					hasMore = false;
					loadFinish();
				} else if (response != null && response.getResultsList().size() != 0) {
					hasMore = true;
					// Moves the cursor to the server's anchor, which the next loadMore sends.
					mAnchor = response.getAnchor();
					mAdapter.addAll(response.getResultsList());
					loadFinish();
				} else {
					hasMore = false;
					loadFinish();
				}
			} else {
				hasMore = false;
				loadFinish();
			}
		}
	};

	@Override
	protected void doSearch(String key, int anchor) {
		// Cancels the tracked earlier request, so the fragment keeps at most one outstanding
		// restaurant search.
		if (request != null) {
			request.cancel();
		}
		request = new SearchRestaurantRequest(searchRestListener);
		request.setSearchParams(key, anchor);
		SollaNorApplication.getRequestQueue().add(request);
	}

	@Override
	public void onDestroyView() {
		if (request != null) {
			request.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public String getTAG() {
		return ResttResultFragment.class.getSimpleName();
	}

	public void onEventMainThread(NetworkErrorEvent event) {
		// Only error events for this command id end the indicator; loading stays as the listener
		// last left it.
		if (event.cmdId == 35) {
			loadFinish();
		}
	}
}
