/*
 * Shows restaurant rows from a local cursor in a pull-to-refresh list, while server requests page
 * through the same list by anchor. Pulling down calls refreshData and pulling up calls loadMore;
 * both send a GetResttListRequest. Its listener only updates mAnchor, hasMore and the success
 * flag, then calls loadFinish to end the refresh indicator. The adapter only changes when the
 * loader delivers a cursor to onLoadFinished, which swaps it in and restores the saved scroll
 * position. Subclasses supply the loader id, user id, type and category, and EventBus events for
 * login, city change, location change and network errors restart the loader or end the refresh.
 */
package com.callarix.app.restaurant.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.restaurant.adapter.RestaurantInfoCursorAdapter;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.config.GPSUtil;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.model.restaurant.ResttAggInfoUtils;
import com.callarix.net.request.restaurant.GetResttListRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public abstract class BaseResttListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

	protected static String TAG = BaseResttListFragment.class.getSimpleName();
	
	protected Context mContext;
	
	private PullToRefreshListView mListView;
	
	protected GetResttListRequest mGetResttListRequest;
	
	private RestaurantInfoCursorAdapter mAdapter;
	
	/**
	 * True while the server may have another page; loadMore clears it before sending so a repeated
	 * pull-up cannot send a second request, and a response with rows sets it back.
	 */
	protected boolean hasMore = true;
	
	/**
	 * Paging position returned by the last successful response; 0 asks for the first page and is
	 * restored by refreshData.
	 */
	protected int mAnchor = 0;
	
	/**
	 * Replaced in onCreate by getLoaderId(); the id lives in the activity's loader manager, so
	 * each fragment sharing an activity needs its own.
	 */
	private int LOADER_RESTTAURANT = 0;
	
	private View emptyView;
	
	/**
	 * First visible position and its top pixel offset (next field), recorded on every scroll and
	 * reapplied in doRefresh after a cursor swap so new data does not jump the list.
	 */
	private int scrollPosition;
	
	private int scrollTop;
	
	private boolean refreshOnFirstResume;
	
	private View mRoot;
	
	/**
	 * Set when scrolling reaches the bottom so the bottom refresh starts only once; cleared by a
	 * response or by onDestroyView.
	 */
	private boolean loading = false;
	
	/**
	 * Adapter row count before a load-more, compared in loadFinish to tell whether the page added
	 * rows.
	 */
	private int lastCount;
	
	/**标志是否有成功的刷新（上拉，下拉）过*/
	private boolean resttInfoRefreshSuccess;
	
	/**标志是否是上拉请求*/
	private boolean isPullUp = false;
	
	protected abstract void init();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init() runs before everything else here, so whatever it sets is already in place when
		// getAdapter, getLoaderId and needRefreshOnFirstResume are called below.
		init();
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mAdapter = getAdapter();
		LOADER_RESTTAURANT = getLoaderId();
		// restartLoader rather than initLoader runs a fresh query every time the fragment is
		// created.
		getActivity().getSupportLoaderManager().restartLoader(LOADER_RESTTAURANT, null, this);
		refreshOnFirstResume = needRefreshOnFirstResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is kept across view recreations; a View can have only one parent, so it
		// must be detached from the old one before being returned again, or adding it throws.
		if (mRoot != null) {
            // 此view之前已经被加载了，不需要在每次显示给用户的时候重新加载了
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                parent.removeView(mRoot);
            }
        } else {
        	mRoot = inflater.inflate(R.layout.fragment_base_resttagginfo_list, null);
        	mListView = (PullToRefreshListView) mRoot.findViewById(R.id.list);
        	mListView.setAdapter(mAdapter);
        	int [] location = new int [2];
        	mListView.getLocationInWindow(location);
        	setMode();
        	emptyView = mRoot.findViewById(R.id.emptyView);
        	mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshData();
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					/**标志是上拉请求，从而完成针对上拉特效的开发*/
					isPullUp = true;
					loadMore();
				}
			});
        	mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
        		//当前ListView中最后一个item的position
        		private int mLastVisiableItem;
        		@Override
        		public void onScrollStateChanged(AbsListView view, int scrollState) {

        		}
        		
        		/**参数1：listview/adapter—view
        		 * 参数2：当前屏幕中第一个item在listview/adapter—view中的position
        		 * 参数3：当前屏幕中一共加载了多少个item
        		 * 参数4：listview/adapter—view的总数量*/
        		@Override
        		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        		{
        			/**标志不是上拉请求，从而完成针对上拉特效的开发*/
        			isPullUp = false;
        			// Any scroll callback clears isPullUp, so loadFinish treats a completion as a
        			// pull-up only if no scroll came after the pull.
        			recordListViewPosition();
        			/**当前屏幕中最后一个item在adapter view中的position*/
        			mLastVisiableItem = firstVisibleItem + visibleItemCount;
        			// Bottom reached when the last visible index equals the count, e.g. first 10 +
        			// visible 5 == 15 items; also needs more than one row, hasMore, and no load
        			// already running.
        			if (mLastVisiableItem == view.getCount()
        					&& mAdapter.getCount() > 1
        					&& hasMore && !loading) {
        				// The flag is checked again inside a lock on this listener so only one
        				// caller switches loading on.
        				synchronized (this) {
        					if (!loading) {
        						loading = true;
        						mListView.setRefreshingFromBottom();
        					}
        				}
        			}
        			/**让可见行中的ActiveImageView随滚动移动图片*/
    				int beginPos = firstVisibleItem-1;
    				for(int i=beginPos;i<beginPos+visibleItemCount;i++){
    					if(i>=0){
    						String tag="position:"+i;
    						/**该方法来自：com.callarix.app.widget.imageview.ActiveImageView*/
    						ActiveImageView imageview = (ActiveImageView)mListView.getRefreshableView().findViewWithTag(tag);
    						if(imageview != null)imageview.scrollTheImage();
    					}
    				}
        		}
			});
        	mListView.setOnItemClickListener(this);
        }
    	// If the adapter's cursor is no longer usable when the view is recreated, the loader is
    	// restarted to requery.
    	if(!mAdapter.isCursorValid()){
    		Log.w(TAG, "loaderId =" + LOADER_RESTTAURANT + ", resttType = " + getResttType() + ", label =" + getCategory() + ", cursor close!");
    		getActivity().getSupportLoaderManager().restartLoader(LOADER_RESTTAURANT, null, this);
    	}
    	/**EventBus事件处理*/
    	if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		return mRoot;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions include the list's header views, e.g. with one header position 1 is row
		// 0; out-of-range rows are ignored.
		int dataPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
		if (dataPosition < 0 || dataPosition >= mAdapter.getCount()) return;
		RestaurantInfo info = mAdapter.getItem(dataPosition);
		if(info != null){
			((TextView)view.findViewById(R.id.glanceCount)).setText(String.valueOf((info.glanceCount+1)));
			ResttAggInfoUtils.updateRestaurantGlanceCount(info.resttId);
			RestaurantDetailActivity.launch(getActivity(), info.resttId, 0);
			getActivity().overridePendingTransition(R.anim.activity_enter_push_fromright, R.anim.activity_exit_push_fromright);
		}
	}
	
	protected abstract int getLoaderId();
	
	protected RestaurantInfoCursorAdapter getAdapter(){
		return new RestaurantInfoCursorAdapter(getActivity());
	}
	
	protected boolean needRefreshOnFirstResume(){
		return true;
	}
	
	protected abstract long getUserId();
	
	protected void setMode(){
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	protected abstract int getResttType();
	
	protected abstract String getCategory();
	
	/**
	 * Child 0 is the first visible row; its top is negative when partly scrolled off, which
	 * setSelectionFromTop later reproduces.
	 */
	private void recordListViewPosition() {
		ListView list = mListView.getRefreshableView();
		scrollPosition = list.getFirstVisiblePosition();
		if (list.getCount() > 0) {
			View firstChild = list.getChildAt(0);
			scrollTop = (firstChild != null) ? firstChild.getTop() : 0;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Starts a refresh when the page becomes visible to the user and no server refresh has
		// succeeded yet.
		if(isVisibleToUser && isVisible() && !resttInfoRefreshSuccess){
			mListView.setRefreshing();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(refreshOnFirstResume && !resttInfoRefreshSuccess){
			// Posted to the list's message queue so setRefreshing runs after the view has been
			// laid out.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setRefreshing();
				}
			});
		}
	}
	
	/**
	 * A full refresh restarts paging at anchor 0 and resets the saved scroll so the list returns
	 * to the top.
	 */
	protected void refreshData(){
		resttInfoRefreshSuccess = false;
		mAnchor = 0;
		sendRequest(mAnchor);
		scrollPosition = 0;
		scrollTop = 0;
	}
	
	/**
	 * With no more pages the indicator is stopped at once and only pull-down stays enabled.
	 */
	protected void loadMore(){
		lastCount = mAdapter.getCount();
		if (hasMore) {
			hasMore = false;
			sendRequest(mAnchor);
		} else {
			loadFinish();
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onDestroyView() {
		mListView.onRefreshComplete();
		// Cancels the pending request and resets the paging flags so a recreated view can page
		// again.
		if(mGetResttListRequest != null) {
			mGetResttListRequest.cancel();
			mGetResttListRequest = null;
			loading = false;
			hasMore = true;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		getActivity().getSupportLoaderManager().destroyLoader(LOADER_RESTTAURANT);
		super.onDestroy();
	}
	
	public void sendRequest(int anchor) {
		// Only one request is outstanding at a time; the listener clears the field when it
		// answers.
		if(mGetResttListRequest != null) mGetResttListRequest.cancel();
		mGetResttListRequest = new GetResttListRequest(new ResttListResponseListener());
		mGetResttListRequest.setAnchor(mAnchor);
		mGetResttListRequest.setResttType(getResttType());
		mGetResttListRequest.setCategory(getCategory());
		mGetResttListRequest.setUserId(getUserId());
		SollaNorApplication.getRequestQueue().add(mGetResttListRequest);
	}

	/**
	 * An empty adapter shows emptyView and allows only pull-down. After a pull-up it reports
	 * whether rows were added, e.g. lastCount 20 and count 30 gives true. Finally, when hasMore is
	 * false, pull-up is disabled whatever was set above.
	 */
	public void loadFinish(){
		if(mListView != null){
			if(mAdapter.isEmpty()){
				mListView.getRefreshableView().setEmptyView(emptyView);
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				mListView.getRefreshableView().setEmptyView(null);
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if(isPullUp){
				boolean hasNew = mAdapter.getCount() > lastCount ? true : false;
				lastCount = mAdapter.getCount();
				mListView.onLoadMoreComplete(hasNew);
			}else{
				mListView.onRefreshComplete();
			}
			if(!hasMore){
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
	
	protected void doRefresh(Cursor cursor){
		mAdapter.swapCursor(cursor);
		// loadFinish is skipped until a server refresh has succeeded, so a cursor arriving from
		// local data alone leaves the refresh indicator running.
		if(resttInfoRefreshSuccess) loadFinish();
		if(mListView != null){
			int top = scrollTop;
			// After a pull-up with a saved position, the footer height is taken off, e.g.
			// scrollTop -30 with footer 100 gives top -130.
			if(scrollPosition != 0 && isPullUp){
				top =  -mListView.getFooterSize() + scrollTop;
			}
			mListView.getRefreshableView().setSelectionFromTop(scrollPosition, top);
		}
	}
	
	/**
	 * Login refreshes only an empty list; a city change refreshes when the list is empty, the type
	 * is not 2, or the location city equals the selected city; a location change refreshes only
	 * type 2.
	 */
	public void onEventMainThread(RefreshDataEvent event) {
		if(event.isLoginTrigger()){//登录刷新
			if(mAdapter.getCount() == 0) doRefreshByEvent();
		}else if(event.isChangeCityTrigger()){//切换美食城市刷新
			if(mAdapter.getCount() == 0 || getResttType() != 2 || GPSUtil.getLocationCityId(getActivity()) == GPSUtil.getSelectableCityId(getActivity()))
				doRefreshByEvent();
		}else if(event.isLocationChangeTrigger()){//位置发生变化时刷新-附近
			if(getResttType() == 2) doRefreshByEvent();
		}
	}

	/**
	 * Clears the rows, shows the indicator, resets scroll and the success flag, then restarts the
	 * loader to requery.
	 */
	private void doRefreshByEvent() {
		mAdapter.swapCursor(null);
		mListView.setRefreshing(true);
		scrollPosition = 0;
		scrollTop = 0;
		resttInfoRefreshSuccess = false;
		getActivity().getSupportLoaderManager().restartLoader(LOADER_RESTTAURANT, null, this);
	}
	
	public void onEventMainThread(NetworkErrorEvent event) {
		// Only network errors with cmdId 25 end the refresh; others are ignored.
		if(event.cmdId == 25){
			loadFinish();
		}
	}
	
	/**
	 * Every outcome calls loadFinish. Status 0 marks a successful refresh and saves the anchor;
	 * hasMore stays true only when the returned list has rows, and any other status stops paging.
	 */
	class ResttListResponseListener implements
			Response.Listener<SollanorProto.SCGetResttListRet> {

		@Override
		public void onResponse(int statusCode, SollanorProto.SCGetResttListRet response) {
			loading = false;
			mGetResttListRequest = null;
			if (statusCode == 0){
				if(!resttInfoRefreshSuccess) resttInfoRefreshSuccess = true;
				if (response == null) {
					hasMore = false;
					loadFinish();
				} else {
					mAnchor = response.getAnchor();
					if (response.getResttListList() == null
							|| response.getResttListList().size() == 0) {
						hasMore = false;
						loadFinish();
					} else {
						hasMore = true;
						loadFinish();
					}
				}
			}else{
				hasMore = false;
				loadFinish();
			}
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return getCursorLoader();
	}
	
	protected Loader<Cursor> getCursorLoader(){
		return ResttAggInfoUtils.getCursorLoaderOrderByCreatedTime(mContext, getUserId(), getCategory(), getResttType());
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Cursors from other loader ids are ignored.
		if(loader.getId() == LOADER_RESTTAURANT) {
			Log.w(TAG, "loaderId =" + LOADER_RESTTAURANT + ", resttType = " + getResttType() + ", label =" + getCategory() + ", cursor.size =" + cursor.getCount());
			doRefresh(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
