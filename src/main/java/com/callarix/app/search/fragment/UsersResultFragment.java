/*
 * User search results, with the same request-and-response flow as the other result pages. doSearch
 * cancels the tracked request and queues a SearchUserRequest for the key and anchor.
 * searchUserListener clears a first page, appends users and updates the anchor before calling
 * loadFinish. setDivider removes list dividers and runs before the adapter is set.
 */
package com.callarix.app.search.fragment;

import android.os.Bundle;

import com.callarix.app.SollaNorApplication;
import com.callarix.app.search.adapter.UsersResultAdapter;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.net.request.search.SearchUserRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;

public class UsersResultFragment extends BaseSearchResultFragment {
	protected static String TAG = UsersResultFragment.class.getSimpleName();
	/**
	 * Hides the base field with the concrete type; setAdapter assigns both so base code uses the
	 * same adapter.
	 */
	private UsersResultAdapter mAdapter;
	private SearchUserRequest request;

	
	public static UsersResultFragment getInstance(String key) {
		UsersResultFragment f = new UsersResultFragment();
		Bundle args = new Bundle();
		args.putString(KEY, key);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void setAdapter() {
		mAdapter = new UsersResultAdapter(getActivity());
		super.mAdapter = mAdapter;
		mListView.setAdapter(mAdapter);
	}

	private Response.Listener<SollanorProto.SCSearchUserRet> searchUserListener = new Response.Listener<SollanorProto.SCSearchUserRet>() {

		@Override
		public void onResponse(int rspCode, SollanorProto.SCSearchUserRet response) {
			loading = false;
			
			// The clear runs before the response code is checked, so a failed first-page search
			// also leaves the list empty.
			if (mAnchor == 0) {
				mAdapter.clear();
			}
			// Paging continues only when a reply carries a non-empty user list; a non-zero code, a
			// null reply or an empty list set hasMore false.
			if(rspCode == 0){
				if (response == null) {
					hasMore = false;
					loadFinish();
				} else if (response != null && response.getUsersList().size() != 0) {
					hasMore = true;
					if (mAnchor == 0) {
						mAdapter.clear();
					}
					// The server's anchor becomes the cursor for the next loadMore request.
					mAnchor = response.getAnchor();
					mAdapter.addAll(response.getUsersList());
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
	protected void doSearch(String key, int anchor) {
		// The earlier request is cancelled before replacement, so at most one user search is
		// tracked.
		if(request != null){
			request.cancel();
		}
		request = new SearchUserRequest(searchUserListener);
		request.setSearchParams(key, anchor);
		SollaNorApplication.getRequestQueue().add(request);
	}
	
	@Override
	public String getTAG() {
		return UsersResultFragment.class.getSimpleName();
	}
	
	@Override
	protected void setDivider() {
		// Called from the base onCreateView before setAdapter; a null divider draws no lines
		// between rows.
		mListView.getRefreshableView().setDivider(null);
	}
	
	public void onEventMainThread(NetworkErrorEvent event) {
		// Only error events with this command id close the indicator; the others are ignored.
		if (event.cmdId == 122) {
			loadFinish();
		}
	}
}
