/*
 * Lists the goods a user has collected on top of BaseGoodsListFragment. The user id comes from the
 * arguments Bundle, the list is not refreshed on first resume, and setSearchType hands the value 2
 * to the base class.
 */
package com.callarix.app.user.fragment;

import android.os.Bundle;

import com.callarix.app.welfare.BaseGoodsListFragment;

/**
 * @类说明:商品收藏
 */
public class CollectionGoodsFragment extends BaseGoodsListFragment{
	
	private static final String USERID = "user_id"; 
	private long mUserId;
	
	public static CollectionGoodsFragment newInstance(long userId){
		CollectionGoodsFragment fragment = new CollectionGoodsFragment();
		Bundle bundle = new Bundle() ;
		bundle.putLong(USERID, userId) ;
		fragment.setArguments(bundle) ;
		
		return fragment ;
	}
	
	@Override
	protected boolean setRefreshOnFirstResume() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mUserId = getArguments().getLong(USERID) ;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int setSearchType() {
		return 2 ;
	}
	
}
