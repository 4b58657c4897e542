/*
 * Lists one guest user's posted articles under a ProfileUserView header that stretches when pulled
 * down. The user id from the arguments drives the search filter, the local cursor category and the
 * header's user info. While the list scrolls, the header's scroll offset becomes an alpha between
 * 0 and 1 that is passed to the hosting GuestUserCenterActivity. The activity can later push fresh
 * user info or cite state through setUser and updateCiteState.
 */
package com.callarix.app.user.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.ProfileUserView;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.model.UserInfo;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class GuestUserCenterFragment extends BaseArticleListFragment {

	private static final String USERID = "userId" ;
	
	private long mUserId ;
	
	public static GuestUserCenterFragment newInstance(long userId) {
		GuestUserCenterFragment f = new GuestUserCenterFragment();
		Bundle args = new Bundle();
		args.putLong(USERID, userId) ;
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mUserId = getArguments().getLong(USERID) ;
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, which must have created mAdapter by this point.
		mAdapter.showEssent(true) ;
	}
	
	private ProfileUserView profileUser ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sendRequest(0) ;
		View v = super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected int getLoaderId() {
		TAG = MyRecommendFragment.class.getSimpleName() ;
		return AritcleLoaderId.MY_RECOM;
	}
	
	@Override
	protected void setMode() {
		super.setMode();
		mListView.setPullDownToStretch(true, new PullToRefreshBase.onPullDownListener() {
			@Override
			public void onPullDown(int newScrollValue) {
				// profileUser stays null until addHeader runs, hence the checks here and in the
				// public methods.
				if (profileUser != null) {
					profileUser.updateHeaderHeight(newScrollValue);
				}
			}
			@Override
			public void onPullDownRelease() {
				if (profileUser != null) {
					profileUser.recoverHeaderHeight() ;
				}
			}
		}) ;
	}
	
	@Override
	protected boolean needRefreshOnFirstResume() {
		return false ;
	}
	
	@Override
	protected SollanorProto.SearchFilter buildFilter() {
		return super.getSearchBuilder().setUserId(mUserId).setType(5L).build() ;
	}
	
	@Override
	public void onScrolling(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The alpha is only computed while list item 1 is the first visible one; at other
		// positions the activity's alpha is left as it was.
		if (firstVisibleItem == 1) {
			ListView listView = mListView.getRefreshableView() ;
			
			// This is the fade distance. For example, a screen width of 1080 gives 438, and
			// subtracting 48dp (144 px at density 3) leaves 294.
			int firstScrolleableY = (int)(Constants.ScreenWidth * 0.40555555F) - PublicUtil.dip2px(getActivity(), 48F) ;
			float alpha = 0 ;
			int scroll = 0 ;
			
			if(listView.getCount() > 0)
			{
				View childAt = listView.getChildAt(0);
				scroll = childAt == null ? 0 : Math.abs(childAt.getTop());
			}
			
			if (scroll < firstScrolleableY) {
				// Alpha rises linearly with the top child's offset: 147 of 294 gives 0.5, and from
				// 294 onward it stays at 1.
				alpha = (float)scroll / (float)firstScrolleableY ;
			} else {
				alpha = 1 ;
			}
			
			((GuestUserCenterActivity)getActivity()).onScrolling(alpha) ;
		}
	}
	
	@Override
	protected Loader<Cursor> getCursorLoader() {
		// Rows are read under the signed-in user's id with a per-guest category, such as
		// post_article_7 for user 7.
		return ArticleUtils.getCursorLoaderOrderByCreatedTime(getActivity(), Profile.getUserId(getActivity()), "post_article_" +  mUserId);
	}
	
	@Override
	protected void addHeader(ListView listview) {
		super.addHeader(listview);
		profileUser =  new ProfileUserView(getActivity()) ;
		// The header starts from locally stored info; setUser later replaces it and starts the
		// header animation.
		profileUser.setUserInfo(UserInfo.loadByUserId(mUserId));
		profileUser.setIsMaster(false) ;
		// The header is added as not selectable, so taps on it are not reported as list item
		// clicks.
		listview.addHeaderView(profileUser.getContentView(), null, false);
	}
	
	public void updateCiteState() {
		if (profileUser != null) {
			profileUser.updateCiteState() ;
		}
	}

	public void setUser(UserInfo user) {
		if (profileUser != null) {
			profileUser.setUserInfo(user);
			profileUser.startAnimation();
		}
	}
	
}
