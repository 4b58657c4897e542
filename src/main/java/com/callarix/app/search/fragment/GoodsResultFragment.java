/*
 * Product search results: doSearch cancels any tracked request and queues a SearchGoodsRequest for
 * the key and anchor. searchGoodsListener then replaces or appends products and hands off to the
 * base loadFinish.
 */
package com.callarix.app.search.fragment;

import android.os.Bundle;

import com.callarix.app.SollaNorApplication;
import com.callarix.app.search.adapter.GoodsResultAdapter;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.net.request.search.SearchGoodsRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;

public class GoodsResultFragment extends BaseSearchResultFragment {
	protected static String TAG = GoodsResultFragment.class.getSimpleName();
	private SearchGoodsRequest request;
	/**
	 * Hides the base field with the concrete adapter type; setAdapter assigns both, so base code
	 * and this class share one instance.
	 */
	private GoodsResultAdapter mAdapter;

	public static GoodsResultFragment getInstance(String key) {
		GoodsResultFragment f = new GoodsResultFragment();
		Bundle args = new Bundle();
		args.putString(KEY, key);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void setAdapter() {
		mAdapter = new GoodsResultAdapter(getActivity());
		super.mAdapter = mAdapter;
		mListView.setAdapter(mAdapter);
	}

	private Response.Listener<SollanorMall.SCSearchProductRet> searchGoodsListener = new Response.Listener<SollanorMall.SCSearchProductRet>() {

		@Override
		public void onResponse(int rspCode, SollanorMall.SCSearchProductRet response) {
			// Cleared first so the scroll listener can trigger the next page whatever the outcome.
			loading = false;

			// A non-zero code, a null response or an empty product list all stop paging; only a
			// non-empty list keeps hasMore true.
			if (rspCode == 0) {
					if (mAnchor == 0) {
						mAdapter.clear();
					}
					if (response == null) {
						hasMore = false;
						loadFinish();
					} else if (response != null && response.getProductListList().size() != 0) {
						hasMore = true;
						if (mAnchor == 0) {
							mAdapter.clear();
						}
						// The server's anchor becomes the cursor for the next loadMore request.
						mAnchor = response.getAnchor();
						mAdapter.addAll(response.getProductListList());
						loadFinish();
					} else {
						hasMore = false;
						loadFinish();
					}
			}else{
				hasMore = false;
				loadFinish();
			}
		}
	};

	@Override
	public String getTAG() {
		return GoodsResultFragment.class.getSimpleName();
	}

	
	@Override
	protected void doSearch(String key, int anchor) {
		// The earlier request is cancelled before the new one is queued, so the fragment tracks at
		// most one search request.
		if (request != null) {
			request.cancel();
		}
		request = new SearchGoodsRequest(searchGoodsListener);
		request.setSearchParams(key, anchor);
		SollaNorApplication.getRequestQueue().add(request);
	}

	/**
	 * Only error events with this command id end the indicator; all other events are ignored, and
	 * loading is left unchanged.
	 */
	public void onEventMainThread(NetworkErrorEvent event) {
		if (event.cmdId == 520) {
			loadFinish();
		}
	}

}
