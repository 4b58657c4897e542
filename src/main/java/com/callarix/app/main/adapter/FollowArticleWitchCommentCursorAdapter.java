/*
 * Extends the commented article list with one extra row that holds up to four recommended users to
 * follow, inserted at position 1, or shown alone when there are no articles. The recommendation
 * view and its four user rows are built once and refilled by setRecomFollowUser. getCount adds one
 * while users are set, and getView maps later positions back by one and pads rows by 10dp. Each
 * user's follow button is tagged with the user id, so updateFollowStatus can find it again in the
 * shared layout.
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

public class FollowArticleWitchCommentCursorAdapter extends ArticleWithCommentCursorAdapter{
    private static final String TAG = FollowArticleWitchCommentCursorAdapter.class.getSimpleName();
    
    /**
     * Only gates the notify at the end of setRecomFollowUser; the row is inserted whenever users
     * is non-empty.
     */
    private boolean canShowRecomUser;
    
    private LayoutInflater mInflater;
    
    private LinearLayout recomUserLayout;
    
    /**
     * Single recommendation view shared by every call for its row; it is never recycled.
     */
    private View recomFollowView;

    private int dp_10;
    
    /**
     * Users last passed in; while null or empty, getCount adds no row.
     */
    private List<RecomFollowUser> users;
    
    /**
     * Four reusable user rows, created lazily on the first setRecomFollowUser call and added to
     * recomUserLayout once.
     */
    private List<View> userLayouts;
	public FollowArticleWitchCommentCursorAdapter(FragmentActivity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		recomFollowView = mInflater.inflate(R.layout.layout_recom_follow, null);
		dp_10 = PublicUtil.dip2px(context, 10);
		recomFollowView.setPadding(0, 0, 0, dp_10);
		recomFollowView.setBackgroundColor(Color.WHITE);
		recomUserLayout = (LinearLayout) recomFollowView.findViewById(R.id.recom_user_layout);
	}
	
	/**
	 * Enabling redraws at once; disabling waits for the next change.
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
			// An already-followed user keeps a slot, but it is hidden, so the visible users are
			// not compacted.
			if(Follow.isCurUserFollow(mContext, user.userId)) {
				userLayout.setVisibility(View.GONE);
			}else {
				userLayout.setVisibility(View.VISIBLE);
            RecomUserViewHolder holder = (RecomUserViewHolder) userLayout.getTag();
            // The portrait gets true for its last argument only when recomType is 1.
            holder.portraitView.setPortrait(user.userId, PublicUtil.convertUrl(user.portrait, true), user.userLevel,
                    user.recomType == 1 ? true : false);
            holder.nameView.setText(user.name);
            holder.reasonView.setText(user.reason);
            holder.statusView.setUserId(user.userId);
            // The user-id tag is what updateFollowStatus searches for with findViewWithTag.
            holder.statusView.setTag(user.userId);
			// No separator line is drawn under the last of the (at most 4) users shown.
			if(i == Math.min(users.size(), 4) -1) {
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
		// Hides the slots past the list's size; does nothing when there are four or more users.
		for(i = users.size(); i < 4; i++) {
			userLayouts.get(i).setVisibility(View.GONE);
		}
		
		// Redraws only if the recommendation view has no parent at this moment.
		if(canShowRecomUser && recomFollowView.getParent() == null) {
		    Log.d(TAG, "notifyDataSetChanged");
		    notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets up each user's follow button again by its tag; users must have been set first.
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
		// The untagged recommendation view is never passed on as convertView to the base adapter,
		// whose binding expects a tagged row.
		if(convertView != null && convertView.getTag() == null) {
			convertView = null;
		}
		View view;
        if (users != null && users.size() > 0) {
            // Count 1 with users set means no article rows, so only the recommendation row is
            // shown, padded 10dp top and bottom.
            if (getCount() == 1) { // 只有一行推荐
                changePaddingForZero(recomFollowView);
                view = getRecomFollowUserLayout();
            }else {
                if (position == 0) {
                    // The first article keeps the padding the base adapter gave it.
                    view = super.getView(position, convertView, parent);
                } else if (position == 1) {
                    view = getRecomFollowUserLayout();
                } else {
                    // Example: position 3 shows cursor row 2, because the recommendation row
                    // occupies position 1.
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
	
	/**
	 * Bottom padding of 10dp for article rows after the first.
	 */
	private void changePadding(View view) {
	    view.setPadding(0,0,0,dp_10);
    }
	
	/**
	 * Top and bottom padding of 10dp, used for the lone recommendation row and for the first row
	 * when there are no users.
	 */
	private void changePaddingForZero(View view) {
	    view.setPadding(0,dp_10,0,dp_10);
	}
	
	@Override
	public int getCount() {
		// One extra row while the user list is non-empty, even if all of its users are hidden.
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
