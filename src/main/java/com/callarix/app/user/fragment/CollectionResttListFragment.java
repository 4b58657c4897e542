/*
 * Shows a user's collected restaurants on top of BaseResttListFragment, supplying loader id 1280,
 * type 3 and a category specific to that user.
 */
package com.callarix.app.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.callarix.app.restaurant.fragment.BaseResttListFragment;

public class CollectionResttListFragment extends BaseResttListFragment{
	
	private static final int LOADER_ID = 1280 ; 
	private long userId = -1 ;

	public static Fragment newInstance(long userId) {
		Bundle args = new Bundle();
		args.putLong("userId", userId) ;
		CollectionResttListFragment f = new CollectionResttListFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected void init() {
		// userId stays -1 until the base class calls init, so getCategory and getUserId depend on
		// init having run first.
		userId = getArguments().getLong("userId") ;
	}
	
	@Override
	protected String getCategory() {
		// For example, user 42 gives collection_restt_42.
		return "collection_restt_" + userId ;
	}
	
	@Override
	protected int getResttType() {
		return 3 ;
	}
	
	@Override
	protected long getUserId() {
		return userId ;
	}
	
	@Override
	protected int getLoaderId() {
		return LOADER_ID ;
	}
	
}
