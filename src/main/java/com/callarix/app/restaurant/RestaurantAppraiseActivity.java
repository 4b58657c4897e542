/*
 * Shows the stored appraisals of one restaurant in a list and asks the server for more of them
 * when the user pulls up at the end. A CursorLoader reads RestaurantAppraise rows filtered by the
 * restaurant id and hands the cursor to the adapter; each load also resets the paging anchor to
 * the row count. A pull-up calls loadMore, which sends a GetResttAppraiseRequest only while
 * hasMore is set, and the response listener updates the anchor and hasMore and ends the refresh
 * spinner. The restaurant id must arrive under the "resttId" extra, as launch puts it.
 */
package com.callarix.app.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.restaurant.adapter.RestaurantAppraiseCursorAdapter;
import com.callarix.app.widget.TitleBar;
import com.callarix.model.restaurant.RestaurantAppraise;
import com.callarix.net.request.restaurant.GetResttAppraiseRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RestaurantAppraiseActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_APPRAISE = 0;

	/**
	 * Cleared before each request so a second pull cannot send another one, and set true again
	 * only by a successful response that carries appraisals.
	 */
	protected boolean hasMore = true;
	/**
	 * Written both from the stored row count in onLoadFinished and from each response's anchor, so
	 * it holds whichever of the two arrived last.
	 */
	protected int mAnchor = 0;

	private PullToRefreshListView mListView;
	private RestaurantAppraiseCursorAdapter mAdapter;
	private GetResttAppraiseRequest mGetResttAppraiseRequest;

	private long mResttId;

	/**
	 * Completed in onCreate by appending the id, so id 42 gives "restt_id = 42", which the loader
	 * uses as its raw selection.
	 */
	private String selection = "restt_id = ";
	private int lastCount;

	public static void launch(Activity act, long resttId) {
		Intent i = new Intent(act, RestaurantAppraiseActivity.class);
		i.putExtra("resttId", resttId);
		act.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_appraise);
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
				.leftIcon(R.drawable.ico_back_light)
				.title(R.string.restaurant_appraise_title).build();
		mAdapter = new RestaurantAppraiseCursorAdapter(this);
		Intent intent = getIntent();
		// Without the extra the field's default of 0 is used.
		mResttId = intent.getLongExtra("resttId", mResttId);
		selection += mResttId;
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		// Only the end of the list can be pulled, so only onPullUpToRefresh is ever reached.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				loadMore();
			}
		});

		getSupportLoaderManager().restartLoader(LOADER_APPRAISE, null, this);
	}

	@Override
	protected void onDestroy() {
		// An in-flight request is cancelled so its listener does not touch the list after the
		// activity is gone.
		if (mGetResttAppraiseRequest != null) {
			mGetResttAppraiseRequest.cancel();
		}
		getSupportLoaderManager().destroyLoader(LOADER_APPRAISE);
		super.onDestroy();
	}

	protected void loadMore() {
		lastCount = mAdapter.getCount();
		if (hasMore) {
			hasMore = false;
			sendRequest(mAnchor);
		} else {
			// With nothing more to load the spinner still has to be closed, here after 300 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.onRefreshComplete();
				}
			}, 300);
		}
	}

	private void sendRequest(int anchor) {
		// Cancelling first keeps at most one request and listener alive.
		if (mGetResttAppraiseRequest != null) {
			mGetResttAppraiseRequest.cancel();
		}
		mGetResttAppraiseRequest = new GetResttAppraiseRequest(
				new AppraisesListResponseListener());
		mGetResttAppraiseRequest.setAnchor(mAnchor).setResttId(mResttId);
		SollaNorApplication.getRequestQueue().add(mGetResttAppraiseRequest);
	}

	class AppraisesListResponseListener implements
			Response.Listener<SollanorProto.SCGetResttAppraiseRet> {
		@Override
		public void onResponse(int code, SollanorProto.SCGetResttAppraiseRet response) {
			// A non-zero code or a null body leaves hasMore false, so later pulls only close the
			// spinner.
			if (code == 0) {

				if (response == null) {
					hasMore = false;
				} else {
					mAnchor = response.getAnchor();

					if (response.getAppraisesList() != null
							&& response.getAppraisesList().size() != 0) {
						hasMore = true;
					} else {
						hasMore = false;
					}
				}
			} else {
				hasMore = false;
			}
			mListView.onRefreshComplete();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, ContentProvider.createUri(
				RestaurantAppraise.class, null), null, selection, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LOADER_APPRAISE) {
			// With 7 stored rows the anchor becomes 7 and paging stops because 7 is under 10; with
			// 10 or more, hasMore keeps its current value.
			mAnchor = cursor.getCount();
			if (mAnchor < 10) {
				hasMore = false;
			}
			mAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
