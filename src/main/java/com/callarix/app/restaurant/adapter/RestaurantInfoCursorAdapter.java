/*
 * Lists restaurants read from a cursor. Each row shows a logo, title, description, rating, average
 * expense and view count, and up to two deals in a nested LinearListView backed by
 * DPFavorableAdapter. getView, getItemId and getItem check for a missing or closed cursor, and
 * return an unbound view, 0 or null instead of reading it. bindView converts the current row
 * through ResttAggInfoUtils and toggles visibility in both branches, so a recycled row does not
 * keep another restaurant's state.
 */
package com.callarix.app.restaurant.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.CustomRatingBar;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.app.widget.listview.LinearListView;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.model.restaurant.ResttAggInfoUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import java.util.List;

public class RestaurantInfoCursorAdapter extends CursorAdapter {
	protected FragmentActivity mContext;
	protected Resources mResources;
	private int dp_10;
	
	public RestaurantInfoCursorAdapter(FragmentActivity context){
		super(context, null, 0);
		this.mContext = context;
		this.mResources = mContext.getResources();
		// 10dp converted to pixels; bindView uses it for the row's bottom padding.
		dp_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mResources.getDisplayMetrics());
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_restaurant_info_list, null);
		ViewHolder holder = new ViewHolder();
		//restt_logo
		holder.resttLogo = (ActiveImageView) view.findViewById(R.id.restt_logo);
		//restt_title
		holder.title = (TextView) view.findViewById(R.id.title);
		//restt_desc
		holder.desc = (TextView) view.findViewById(R.id.desc);
		//ratingbar
		holder.ratingbar = (CustomRatingBar) view.findViewById(R.id.ratingbar);
		//glanceCount
		holder.glanceCount = (TextView) view.findViewById(R.id.glanceCount);
		//restt_avgExpense
		holder.avgExpense = (TextView) view.findViewById(R.id.restt_avgExpense);
		//line
		holder.line = (ImageView) view.findViewById(R.id.line);
		holder.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		//dianping_favorable_list
		holder.favorableList = (LinearListView) view.findViewById(R.id.dianping_favorable_list);
		
		view.setTag(holder);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// On a closed cursor, the view is returned to the list exactly as it was last bound.
		if(cursor.isClosed()){
			return;
		}
		RestaurantInfo resttInfo = ResttAggInfoUtils.getRestaurantInfoSimpleFromCursor(cursor);
		// The logo is tagged with its cursor position as text, for example "position:3".
		holder.resttLogo.setTag("position:"+cursor.getPosition());
		String url = PublicUtil.convertUrl(resttInfo.firstPicUrl);
		holder.resttLogo.setImageURI(Uri.parse(url));
		if (!TextUtils.isEmpty(resttInfo.title)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(resttInfo.title);
		}else {
			holder.title.setVisibility(View.GONE);
		}
		// The rating, view count and expense appear only when starLevel is above 0, and the
		// expense also needs avgExpense above 0. Otherwise all three are hidden.
		if(resttInfo.starLevel>0){
			holder.ratingbar.setVisibility(View.VISIBLE);
			holder.ratingbar.setRating(resttInfo.starLevel);
			if(resttInfo.avgExpense>0){
				holder.avgExpense.setVisibility(View.VISIBLE);
				holder.avgExpense.setText(mResources.getString(R.string.restt_avgExpense, resttInfo.avgExpense));
			}else{
				holder.avgExpense.setVisibility(View.GONE);
			}
			holder.glanceCount.setVisibility(View.VISIBLE);
			holder.glanceCount.setText(view.getResources().getString(R.string.article_watch_count_str,
                    resttInfo.glanceCount));
		}else{
			holder.ratingbar.setVisibility(View.GONE);
			holder.glanceCount.setVisibility(View.GONE);
			holder.avgExpense.setVisibility(View.GONE);
		}
		setDesc(holder.desc, resttInfo);
		// Deals are stored as bytes on the row and decoded into a list here.
		List<SollanorProto.BatchDealsInfo> batches = PBConvertUtils.parseBatchesFrombyte(resttInfo.batch);
		if(batches != null && batches.size() > 0){
			holder.line.setVisibility(View.VISIBLE);
			holder.favorableList.setVisibility(View.VISIBLE);
			// A new adapter is built on every bind, with a limit of two single-line rows. Rows
			// with deals get 10dp of bottom padding, and rows without get 20dp.
			holder.favorableList.setAdapter(new DPFavorableAdapter(mContext,2,true,batches));
			view.setPadding(0, 0, 0, dp_10);
		}else{
			holder.favorableList.setVisibility(View.GONE);
			// Clears the child views left from a previous binding of this recycled row.
			holder.favorableList.removeAllViews();
			holder.line.setVisibility(View.GONE);
			view.setPadding(0, 0, 0, 2*dp_10);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // When the cursor is missing or closed, this skips CursorAdapter.getView, which would move
        // the cursor. It reuses convertView, or inflates an unbound row when there is none.
        return isCursorValid() ? super.getView(position, convertView, parent) : convertView == null ? newView(mContext,getCursor(), parent) : convertView;
	}
	
	public boolean isCursorValid() {
		return getCursor() != null && !getCursor().isClosed();
	}
	
	public long getItemId(int position) {
		return isCursorValid() ? super.getItemId(position) : 0;
	}
	
	public RestaurantInfo getItem(int position) {
		// Returns null when the cursor is invalid or cannot move to the position, for example a
		// position past its end.
		return isCursorValid() && getCursor().moveToPosition(position) ? ResttAggInfoUtils.getRestaurantInfoSimpleFromCursor(getCursor()) : null;
	}

	static class ViewHolder{
		ActiveImageView resttLogo;
		TextView title;
		TextView desc;
		CustomRatingBar ratingbar;
		TextView glanceCount;
		TextView avgExpense;
		ImageView line;
		LinearListView favorableList;
	}
	/**
	 * Hides the description view when the generated text is null or empty.
	 */
	private void setDesc(TextView desc,RestaurantInfo resttInfo){
        String descStr = PublicUtil.getResttDesc(mContext, resttInfo);
		if (TextUtils.isEmpty(descStr)) {
			desc.setVisibility(View.GONE);
		}else {
			desc.setVisibility(View.VISIBLE);
			desc.setText(descStr);
		}
	}
}
