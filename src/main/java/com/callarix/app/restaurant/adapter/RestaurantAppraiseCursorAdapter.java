/*
 * Shows restaurant reviews read from a database cursor, one row per review. The adapter starts
 * with no cursor, so rows appear only after the owner hands one over through CursorAdapter.
 * newView inflates a row and caches its child views in a ViewHolder tag. bindView turns the
 * current cursor row into a RestaurantAppraise and fills those views, resetting the tag list even
 * when it is empty.
 */
package com.callarix.app.restaurant.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.ExpandableTextView;
import com.callarix.app.widget.RestaurantTagsContainView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantAppraise;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class RestaurantAppraiseCursorAdapter extends CursorAdapter {
	protected FragmentActivity mContext;
	private final int dp_20;
	
	public RestaurantAppraiseCursorAdapter(FragmentActivity context){
		// Passing flags 0 means no automatic requery and no content observer, so the owner must
		// supply each new cursor.
		super(context, null, 0);
		this.mContext = context;
		dp_20 = PublicUtil.dip2px(mContext, 20);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_restaurant_appraise_item, null);
		ViewHolder holder = new ViewHolder();
		holder.head = (PortraitView) view.findViewById(R.id.head);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.tag = (RestaurantTagsContainView) view.findViewById(R.id.tag);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.level = (RatingBar) view.findViewById(R.id.level);
		holder.appraise_content = (ExpandableTextView) view.findViewById(R.id.appraise_content);
		view.setTag(holder);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag was set in newView; CursorAdapter only passes views that newView created to
		// bindView.
		ViewHolder holder = (ViewHolder) view.getTag();
		RestaurantAppraise appraise = getAppraiseFromCursor(cursor);
		holder.head.setPortrait(appraise.userId,appraise.headerPicUrl,0,false);
		holder.nickname.setText(appraise.nickName);
		// Tags are stored as a blob and decoded here into a list of strings.
		List<String> tags = PBConvertUtils.parseBytesToStringList(appraise.tags);
		// A null result sets an empty list, so a recycled view drops the previous review's tags.
		if (tags != null) {
			holder.tag.setTags(tags);
		} else {
			holder.tag.setTags(new ArrayList<String>());
		}
		holder.time.setText(PublicUtil.parseTime(appraise.submitTime));
		holder.level.setRating(appraise.starLevel);
        holder.appraise_content.setText(appraise.text);
	}
	
	/**
	 * Each column is looked up by name on every call, so the cursor's query must include all eight
	 * of these columns. getColumnIndex returns -1 for a missing column, and the getter that
	 * follows then fails.
	 */
	private RestaurantAppraise getAppraiseFromCursor(Cursor cursor){
		RestaurantAppraise appraise = new RestaurantAppraise();
		appraise.resttId = cursor.getLong(cursor.getColumnIndex("restt_id"));
		appraise.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
		appraise.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
		appraise.headerPicUrl = cursor.getString(cursor.getColumnIndex("header_pic_url"));
		appraise.tags = cursor.getBlob(cursor.getColumnIndex("tags"));
		appraise.starLevel = cursor.getFloat(cursor.getColumnIndex("star_level"));
		appraise.text = cursor.getString(cursor.getColumnIndex("text"));
		appraise.submitTime = cursor.getLong(cursor.getColumnIndex("submit_time"));
		return appraise;
	}

	/**
	 * Caches the row's child views so bindView does not search the layout again.
	 */
	static class ViewHolder{
		PortraitView head;
		TextView nickname;
		RestaurantTagsContainView tag;
		TextView time;
		RatingBar level;
		ExpandableTextView appraise_content;
	}
}
