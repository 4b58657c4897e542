/*
 * Binds one picture entry to a grid cell: the image from its converted URL, an optional name, and
 * an evaluation icon chosen from the entry's tags. The constructor looks up the child views once.
 * setHolderData is called on every bind with the position and the total count, so it can pad the
 * first and last rows.
 */
package com.callarix.app.restaurant.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.app.widget.tags.TagDataEntity;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import java.util.List;

public class PicInfoViewHolder {
	private SquareImageView image;
	private ImageView evaluate;
	private TextView name;
	private View itemView;
	private boolean showName;
	
	public PicInfoViewHolder(View itemView,boolean showName){
		this.itemView = itemView;
		image = (SquareImageView) itemView.findViewById(R.id.image);
		evaluate = (ImageView) itemView.findViewById(R.id.evaluate);
		name = (TextView) itemView.findViewById(R.id.name);
		this.showName = showName;
	}
	
	public void setHolderData(SollanorProto.PicInfo info,int position, int count) {
		int padding_10 = PublicUtil.dip2px(image.getContext(), 10);
		// position / 2 is the row index when there are two cells per row. Positions 0 and 1 get
		// 10dp of top padding. With a count of 5, the last row is (5-1)/2 = 2, so position 4 gets
		// 10dp of bottom padding. When the count is 2 or less, the first branch wins and no bottom
		// padding is set.
		if (position / 2 == 0) {
			itemView.setPadding(itemView.getPaddingLeft(), padding_10,itemView.getPaddingRight(), 0);
		} else if (position / 2 == (count - 1) / 2) {
			itemView.setPadding(itemView.getPaddingLeft(), 0,itemView.getPaddingRight(), padding_10);
		} else {
			itemView.setPadding(itemView.getPaddingLeft(), 0,itemView.getPaddingRight(), 0);
		}
		String url = PublicUtil.convertUrl(info.getUrl());
		image.setImageURI(Uri.parse(url));
		if(showName){
			name.setText(info.getName());
			name.setVisibility(View.VISIBLE);
		}else{
			name.setVisibility(View.GONE);
		}
		// The evaluation icon follows the same showName flag as the name text.
		if (showName) {
			evaluate.setVisibility(View.VISIBLE);
			long type = getSupportType(info.getTagsList());// 支持类型，1：喜欢，2：一般，3：不喜欢
			if (type == TagDataEntity.SUPPORT_BEST) {
				evaluate.setImageResource(R.drawable.edit_tag_icon_best);
			} else if (type == TagDataEntity.SUPPORT_NICE) {
				evaluate.setImageResource(R.drawable.edit_tag_icon_nice);
			} else if (type == TagDataEntity.SUPPORT_GENERAL) {
				evaluate.setImageResource(R.drawable.edit_tag_icon_general);
			} else if (type == TagDataEntity.SUPPORT_POOR) {
				evaluate.setImageResource(R.drawable.edit_tag_icon_poor);
			}else{
				evaluate.setImageResource(R.drawable.edit_tag_icon_nice);
			}
		}else {
			evaluate.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the value of the first tag whose type is 5. It returns 0 for a null or empty list,
	 * or when no tag matches.
	 */
	private long getSupportType(List<SollanorProto.PicTag> tagsList) {
		long type = 0;
		if (tagsList != null && tagsList.size() > 0) {
			int tagSize = tagsList.size();
			for (int i = 0; i < tagSize; i++) {
				SollanorProto.PicTag temp = tagsList.get(i);
				// 5 为支持类型标签
				if (temp.getType() == 5) {
					type = temp.getVal();
					break;
				}
			}
		}
		return type;
	}
}
