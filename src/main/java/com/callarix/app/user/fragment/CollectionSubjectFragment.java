/*
 * Shows the signed-in user's collected subjects as cards in a pull-to-refresh list. A cursor
 * loader on the activity's loader manager fills the card adapter from locally stored SubjectInfo
 * blobs. Pull gestures send GetCollectSubjectsRequest pages keyed by an anchor, and
 * subjectListener handles each reply. Each new request cancels the previous one, and onStop
 * cancels the current one.
 */
package com.callarix.app.user.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.subjects.SubjectItemCard;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.config.Profile;
import com.callarix.model.Subjects.SubjectUtils;
import com.callarix.net.request.subjects.GetCollectSubjectsRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.google.protobuf.InvalidProtocolBufferException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;

public class CollectionSubjectFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private int LOADER_SUBJECT = 1101;
	private CardArrayAdapter mAdapter;
	/**
	 * Paging cursor returned by the server; 0 means start again from the first page.
	 */
	private int mAnchor;
	private GetCollectSubjectsRequest request;
	private PullToRefreshCardListView mList;

	private Response.Listener<SollanorProto.SCGetSubjectCollectList> subjectListener = new Response.Listener<SollanorProto.SCGetSubjectCollectList>() {
		@Override
		public void onResponse(int statusCode, SollanorProto.SCGetSubjectCollectList response) {
			mList.onRefreshComplete();
			if (statusCode == 0) {
				// An anchor of 0 means this reply answers a pull-down refresh, so the old cards
				// are dropped first.
				if (mAnchor == 0) {
					mAdapter.clear();
				}
				mAnchor = response.getAnchor();
				// More loading is signalled only when this page held subjects; an empty page or a
				// non-zero status ends it.
				mList.onLoadMoreComplete(response.getSubjectListCount() > 0 ? true : false);
			} else {
				mList.onLoadMoreComplete(false);
			}
		}
	};

	public static CollectionSubjectFragment newInstance() {
		CollectionSubjectFragment fragment = new CollectionSubjectFragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// restartLoader discards any existing loader with this id, so each new fragment instance
		// starts a fresh load instead of reusing a finished one.
		getActivity().getSupportLoaderManager().restartLoader(LOADER_SUBJECT, null, this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_subject_list, container, false);
		mList = (PullToRefreshCardListView) view.findViewById(R.id.list);
		// The adapter starts empty; cards come from onLoadFinished.
		mAdapter = new CardArrayAdapter(getContext(), new ArrayList<>());
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(refreshListener);
		return view;
	}

	private void sendRequest() {
		if (request != null) {
			request.cancel();
		}
		request = new GetCollectSubjectsRequest(mAnchor, Profile.getUserId(getContext()), subjectListener);
		SollaNorApplication.getRequestQueue().add(request);
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting the anchor makes the request start from the first page, and its reply then
			// clears the list.
			mAnchor = 0;
			sendRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			sendRequest();
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		if (request != null) {
			request.cancel();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Reads subjects stored for the signed-in user under the category collect_type.
		// onLoadFinished expects the serialized SubjectInfo in column 0.
		return SubjectUtils.getCursorLoader(getContext(), Profile.getUserId(getContext()), "collect_type");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The list is rebuilt from scratch on each load. Rows whose blob fails to parse are
		// skipped, and the rest still appear.
		mAdapter.clear();
		if (data != null) {
			while (data.moveToNext()) {
				try {
					SollanorProto.SubjectInfo subjectInfo = SollanorProto.SubjectInfo.parseFrom(data.getBlob(0));
					SubjectItemCard card = new SubjectItemCard(getActivity(), subjectInfo);
					mAdapter.add(card);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
