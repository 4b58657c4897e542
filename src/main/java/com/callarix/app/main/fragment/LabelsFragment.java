/*
 * Shows a list of article tags read from the local TagsForArticle table through a CursorLoader,
 * while a GetClassTags01Request is sent to the server. The request's listener only records whether
 * the call succeeded, so the list contents come solely from the loader's cursor. The inflated root
 * view is kept across view recreation, and onCreateView reuses it after taking it out of its old
 * parent. EventBus registration in onCreateView is paired with unregistration in onDestroyView,
 * and a RefreshDataEvent sends the request again.
 */
package com.callarix.app.main.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.adapter.LabelsAdapter;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.TagsForArticle;
import com.callarix.net.request.GetClassTags01Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class LabelsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "LabelsFragment";

	private View mRoot;
	CardListView labels_list;
	public LabelsAdapter myAdapter;
	BaseActivity myActivity;

	/**
	 * First visible position and that row's pixel offset, saved whenever scrolling stops and
	 * restored after each reload.
	 */
	private int scrollPosition;
	private int scrollTop;

	private GetClassTags01Request classTags01Request;
	/**
	 * Becomes true only on a response with code 0, after which a recreated view does not send the
	 * request again.
	 */
	private boolean requestSuccess = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, otherwise this cast throws ClassCastException.
		myActivity = (BaseActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		myActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportStatTool.getInstance(getActivity()).addReportStat(7);

		// onAttach runs before onCreate, so myActivity is already set when the adapter is built.
		myAdapter = new LabelsAdapter(myActivity);
		myAdapter.setInnerViewTypeCount(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (!requestSuccess) {
			refreshData();
		}

		// A kept root still belongs to the previous container, and must be removed from it before
		// it is returned again.
		if (mRoot != null) {
			if (mRoot.getParent() != null) {
				ViewGroup parent = (ViewGroup) mRoot.getParent();
				parent.removeView(mRoot);
			}
		} else {
			mRoot = inflater.inflate(R.layout.fragment_labels, null);
			labels_list = (CardListView) mRoot.findViewById(R.id.labels_list);
			labels_list.setAdapter(myAdapter);
			labels_list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						scrollPosition = view.getFirstVisiblePosition();

						if (view.getCount() > 0) {
							View v = view.getChildAt(0);
							// getTop is negative when the first row is partly scrolled off: -30
							// means 30 px are hidden, and passing -30 back to
							// smoothScrollToPositionFromTop restores that offset.
							scrollTop = v == null ? 0 : v.getTop();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}
		// The load starts only while the adapter is empty; id 0 matches the destroyLoader call in
		// onDestroyView.
		if (myAdapter.getCount() <= 0) {
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}
		EventBus.getDefault().register(this);
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancels any pending request as well, so its listener does not outlive the view.
		EventBus.getDefault().unregister(this);
		if (classTags01Request != null) {
			classTags01Request.cancel();
		}
		getActivity().getSupportLoaderManager().destroyLoader(0);
	}

	public void onEventMainThread(RefreshDataEvent event) {
		refreshData();
	}

	private void refreshData() {
		classTags01Request = new GetClassTags01Request(getActivity(),
				new Response.Listener<SollanorProto.SCGetClassTags01Ret>() {
					@Override
					public void onResponse(int code,
							SollanorProto.SCGetClassTags01Ret data) {
						if (code == 0) {
							requestSuccess = true;
						}
					}
				});
		SollaNorApplication.getRequestQueue().add(classTags01Request);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// All rows of the table, ordered by the type column, highest first.
		return new CursorLoader(myActivity, ContentProvider.createUri(
				TagsForArticle.class, null), null, null, null, "type DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// 本Fragment已从Activity分离
		if (isDetached())
			return;

		ArrayList<SollanorProto.ClassTagList> classTags = new ArrayList<SollanorProto.ClassTagList>();
		// A null or empty cursor leaves the adapter's current rows and scroll position untouched.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TagsForArticle classTag = new TagsForArticle();
				classTag.loadFromCursor(cursor);
				classTags.add(classTag.toClassTagList());
			}

			myAdapter.clear();
			myAdapter.setClassTagList(classTags);
			labels_list.smoothScrollToPositionFromTop(scrollPosition, scrollTop);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}
}
