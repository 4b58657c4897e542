/*
 * Extends the e-buy article list with one extra row that holds up to four recommended users to
 * follow, placed at position 1, or alone when there are no articles. setRecomFollowUser fills a
 * fixed set of four reusable user rows inside a single recommendation view. getCount adds one to
 * the cursor count while any users are set, and getView maps positions after the inserted row back
 * by one. updateFollowStatus sets up the follow buttons again, finding them by their user-id tags.
 */
package com.callarix.app.main.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.StatusView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.model.Follow;
import com.callarix.model.RecomFollowUser;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowArticleCursorAdapter extends EBuyArticleCursorAdapter{
    private static final String TAG = FollowArticleCursorAdapter.class.getSimpleName();
    
    /**
     * Only gates the notify at the end of setRecomFollowUser; getView and getCount insert the row
     * whenever users is non-empty.
     */
    private boolean canShowRecomUser;
    
    private LayoutInflater mInflater;
    
    private LinearLayout recomUserLayout;
    
    /**
     * Single recommendation view, created once and returned for its row on every call instead of
     * being recycled.
     */
    private View recomFollowView;

    private int dp_10;
    
    /**
     * Users last passed to setRecomFollowUser; while null or empty, no extra row is counted.
     */
    private List<RecomFollowUser> users;
    
    /**
     * The four user rows inside recomUserLayout, created on the first call to setRecomFollowUser
     * and reused afterwards.
     */
    private List<View> userLayouts;
	public FollowArticleCursorAdapter(FragmentActivity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		recomFollowView = mInflater.inflate(R.layout.layout_recom_follow, null);
		dp_10 = PublicUtil.dip2px(context, 10);
		recomFollowView.setPadding(0, 0, 0, dp_10);
		recomFollowView.setBackgroundColor(Color.WHITE);
		recomUserLayout = (LinearLayout) recomFollowView.findViewById(R.id.recom_user_layout);
	}
	
	/**
	 * Enabling triggers an immediate redraw; disabling does not.
	 */
	public void setCanShowRecomUser(boolean canShowRecomUser) {
	    this.canShowRecomUser = canShowRecomUser;
	    if(canShowRecomUser) {
	        notifyDataSetChanged();
	    }
    }
	
	public void setRecomFollowUser(List<RecomFollowUser> users) {
	    this.users = users;
	    
		if(userLayouts == null) {
			userLayouts = new ArrayList<View>(4);
			for(int i = 0; i < 4; ++i) {
				View userLayout = mInflater.inflate(R.layout.layout_recom_follow_item, null);
				RecomUserViewHolder holder = new RecomUserViewHolder();
				holder.portraitView = (PortraitView) userLayout.findViewById(R.id.portrait);
				holder.nameView = (TextView) userLayout.findViewById(R.id.name);
				holder.reasonView = (TextView) userLayout.findViewById(R.id.reason);
				holder.statusView = (StatusView) userLayout.findViewById(R.id.status);
                holder.line = userLayout.findViewById(R.id.line);
				userLayout.setTag(holder);
				userLayouts.add(userLayout);
				recomUserLayout.addView(userLayout);
			}
		}
		
		int i = 0;
		for(; i < users.size() && i< 4; ++i) {
			final RecomFollowUser user = users.get(i);
			final View userLayout = userLayouts.get(i);
			// A user the current user already follows keeps a slot, but it is hidden, so the
			// visible rows are not compacted; e.g. if the second of three users is followed, slots
			// one and three show.
			if(Follow.isCurUserFollow(mContext, user.userId)) {
				userLayout.setVisibility(View.GONE);
			}else {
				userLayout.setVisibility(View.VISIBLE);
            RecomUserViewHolder holder = (RecomUserViewHolder) userLayout.getTag();
            holder.portraitView.setPortrait(user.userId, PublicUtil.convertUrl(user.portrait), user.userLevel,
                    user.recomType == 1 ? true : false);
            holder.nameView.setText(user.name);
            holder.reasonView.setText(user.reason);
            holder.statusView.setUserId(user.userId);
            // Tagging the status view with the user id lets updateFollowStatus find it later
            // through findViewWithTag.
            holder.statusView.setTag(user.userId);
			// The separator is hidden only for the user that is last in the whole list.
			if(i == users.size() -1) {
                 holder.line.setVisibility(View.GONE);   
			}else {
                holder.line.setVisibility(View.VISIBLE);
			}
            userLayout.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,GuestUserCenterActivity.class);
                        intent.putExtra("userId", user.userId);
                        mContext.startActivity(intent);
                    }
                });
			}
		}
		// Slots past the list's size are hidden; with four or more users this loop does not run.
		for(i = users.size(); i < 4; i++) {
			userLayouts.get(i).setVisibility(View.GONE);
		}
		
		// Redraws only when the recommendation view is not attached to a parent at this moment.
		if(canShowRecomUser && recomFollowView.getParent() == null) {
		    Log.d(TAG, "notifyDataSetChanged");
		    notifyDataSetChanged();
		}
	}
	
	/**
	 * Calls setUserId again on each user's status view, located by its tag; users must have been
	 * set before this runs.
	 */
	public void updateFollowStatus() {
	    for(RecomFollowUser user : users) {
	        View statusView = recomUserLayout.findViewWithTag(user.userId);
	        if(statusView != null) {
	            ((StatusView)statusView).setUserId(user.userId);
	        }
	    }
	}
	
	private View getRecomFollowUserLayout() {
		return recomFollowView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recommendation view carries no tag, so when it comes back as convertView it is
		// dropped here; otherwise the base binding would cast its missing tag to a ViewHolder.
		if(convertView != null && convertView.getTag() == null) {
			convertView = null;
		}
		View view;
        // With users set, e.g. 3 articles give a count of 4: position 0 is article 0, position 1
        // is the recommendation row, and positions 2 and 3 are articles 1 and 2.
        if (users != null && users.size() > 0) {
            // A count of 1 means the cursor has no rows, so only the recommendation row is shown.
            if (getCount() == 1) { // 只有一行推荐
                changePaddingForZero(recomFollowView);
                view = getRecomFollowUserLayout();
            }else {
                if (position == 0) {
                    view = super.getView(position, convertView, parent);
                    changePaddingForZero(view);
                } else if (position == 1) {
                    view = getRecomFollowUserLayout();
                } else {
                    view = super.getView(position - 1, convertView, parent);
                    changePadding(view);
                }
            }
        } else {
            view = super.getView(position, convertView, parent);
            if (position == 0) {
                changePaddingForZero(view);
            }else {
                changePadding(view);
            }
        }
		return view;
	}
	
	private void changePadding(View view) {

    }
	
	private void changePaddingForZero(View view) {

	}
	
	/**
	 * One extra row while the user list is non-empty, even if every user in it is hidden as
	 * already followed.
	 */
	@Override
	public int getCount() {
		if(users != null && users.size() > 0) {
			return super.getCount() + 1;
		}else {
			return super.getCount();
		}
	}
	
	static class RecomUserViewHolder {
		PortraitView portraitView;
		TextView  nameView;
		TextView  reasonView;
		StatusView  statusView;
		View line;
	}
}
