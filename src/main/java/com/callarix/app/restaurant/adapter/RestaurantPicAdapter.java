/*
 * Adapts a list of picture entries for a grid. setPics replaces the list and refreshes the view,
 * and a null list gives zero rows. getView delegates each cell's binding to PicInfoViewHolder,
 * passing the position and count so the first and last rows can be padded.
 */
package com.callarix.app.restaurant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.callarix.R;
import com.callarix.pb.SollanorProto;

import java.util.List;

public class RestaurantPicAdapter extends BaseAdapter {
	private List<SollanorProto.PicInfo> mPics;
	private LayoutInflater mInflater;
	private boolean isShowName;
	
	public RestaurantPicAdapter(Context context,boolean isShowName){
        mInflater = LayoutInflater.from(context);
		this.isShowName = isShowName;
	}

	public void setPics(List<SollanorProto.PicInfo> pics) {
		this.mPics = pics;
		this.notifyDataSetChanged();
	}

	public SollanorProto.PicInfo getItemPic(int position) {
		// Returns null only when no list is set; an out-of-range position still throws from the
		// list.
		return mPics == null ? null : mPics.get(position);
	}

	@Override
	public int getCount() {
		return mPics == null ? 0 : mPics.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemPic(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicInfoViewHolder holder;
		if (convertView == null) {
			// The parent is passed with attachToRoot false, so the item's layout parameters are
			// applied but the view is not added yet.
			convertView = mInflater.inflate(R.layout.adapter_restaurant_pic_item, parent, false);
			holder = new PicInfoViewHolder(convertView,isShowName);
			convertView.setTag(holder);
		} else {
			holder = (PicInfoViewHolder) convertView.getTag();
		}
		// The count is passed so the holder can work out which row is last.
		holder.setHolderData(mPics.get(position),position,getCount());
		return convertView;
	}
}
