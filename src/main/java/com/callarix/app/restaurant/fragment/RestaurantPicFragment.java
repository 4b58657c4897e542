/*
 * Shows pictures of one restaurant and picture type in a two-column pull-to-refresh grid. Grid
 * content comes only from a CursorLoader on locally stored RestaurantPic rows, copied into the
 * adapter in loadFinish. Server requests page by anchor: pull-down resets it to 0, pull-up reuses
 * the saved one, and both listeners only end the refresh indicator, with the success path storing
 * the next anchor. Tapping a picture opens the gallery with just that picture.
 */
package com.callarix.app.restaurant.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.post.GalleryActivity;
import com.callarix.app.restaurant.adapter.RestaurantPicAdapter;
import com.callarix.model.restaurant.RestaurantPic;
import com.callarix.net.request.restaurant.GetRestPicsRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class RestaurantPicFragment extends Fragment 
	implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{
	
	private int picType;
	private long restId;
	private int anchor;
	private RestaurantPicAdapter mAdapter;
	private PullToRefreshGridView listview;

	/**
	 * restId and picType travel in the arguments and are read back in onCreateView.
	 */
	public static RestaurantPicFragment newInstance(long restId, int picType) {
		RestaurantPicFragment fr = new RestaurantPicFragment();
		Bundle args = new Bundle();
		args.putLong("restId", restId);
		args.putInt("picType", picType);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_restaurant_pic,
				container, false);
		Bundle args = getArguments();
		if (args != null) {
			restId = args.getLong("restId");
			picType = args.getInt("picType");
		}
		listview = (PullToRefreshGridView) view.findViewById(R.id.card_list);
		// A fully transparent selector removes the default pressed highlight.
		listview.getRefreshableView().setSelector(new ColorDrawable(0));
        listview.getRefreshableView().setNumColumns(2);
        // 10dp converted to pixels is used for both row and column spacing.
        int padding = PublicUtil.dip2px(getActivity(), 10.0F);
        listview.getRefreshableView().setVerticalSpacing(padding);
        listview.getRefreshableView().setHorizontalSpacing(padding);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new RestaurantPicAdapter(getActivity(), picType == 1);
        listview.setAdapter(mAdapter);
        
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(refreshListener);
        // picType doubles as the loader id in the activity's loader manager, so two of these
        // fragments with the same picType in one activity share that id.
        getActivity().getSupportLoaderManager().restartLoader(picType, null, this);
        // The first request uses the anchor field, 0 on first creation, or the last saved anchor
        // if the view is recreated.
        sendRequest(anchor);
		return view;
	}
	
	private void sendRequest(int anchor) {
		GetRestPicsRequest request = new GetRestPicsRequest(
				restId, picType, anchor, new ResponseListener(), new ErrorListener());
		SollaNorApplication.getRequestQueue().add(request);
	}
	
	private void loadFinish(Cursor data) {
		// Converts every cursor row into a PicInfo and replaces the adapter's list.
		List<SollanorProto.PicInfo> pics = RestaurantPic.loadPicInfoListByCursor(data);
		mAdapter.setPics(pics);
	}
	
	class ResponseListener implements Response.Listener<SollanorProto.SCGetResttPicRet> {
		@Override
		public void onResponse(int statusCode, SollanorProto.SCGetResttPicRet response) {
			// Both completion calls are made because either pull direction may be active; more
			// data is always reported.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete(true);
			if(statusCode==0){
				// The anchor only moves on status 0, so after a failure the next pull-up asks for
				// the same page again.
				anchor = response.getAnchor();
			}
		}
	}
	
	class ErrorListener implements com.callarix.net.shortconn.Response.ErrorListener {
		@Override
		public void onError(SollaNorError error) {
			// Errors end the indicator in both directions and leave the anchor unchanged.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete(true);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Rows are selected by restId and picType, with no selection arguments and no sort order.
		return new CursorLoader(getActivity(),
				RestaurantPic.RESTAURANTPIC_URI, RestaurantPic.RESTTAGGINFO_DETIAL_PROJECTION, 
				RestaurantPic.selection(restId, picType), null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadFinish(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
	
	private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-down restarts paging from the first page.
			anchor = 0;
			sendRequest(anchor);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			sendRequest(anchor);
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SollanorProto.PicInfo pic = mAdapter.getItemPic(position);
		// The gallery gets a one-item list holding the tapped picture, opened at index 0.
		ArrayList<SollanorProto.PicInfo> imgs = new ArrayList<SollanorProto.PicInfo>();
        imgs.add(pic);
		GalleryActivity.startGalleryActivityWithPicinfo(getActivity(),
				imgs, 0, false);
	}
}
