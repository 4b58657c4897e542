/*
 * Shows a grid of tags as square picture tiles, each with the tag's name under it. Tapping a
 * tile's overlay opens ArticleListByLabelActivity with the tag name passed as the "label_name"
 * extra. The adapter keeps its own list of the tags. setmCategoryList replaces that list's
 * contents but does not redraw the grid, so the caller has to call notifyDataSetChanged after it.
 */
package com.callarix.app.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.main.ArticleListByLabelActivity;
import com.callarix.config.Constants;
import com.callarix.model.TagsForRegister;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食标签adapter
 */
public class SortGridAdapter extends BaseAdapter
{

	/**
	 * Looks up each row's three child views once and makes the picture square, so a recycled view
	 * only needs its data bound again.
	 */
	class ViewHolder
	{

		public ViewHolder(View view)
		{
			// 初始化控件
			iReg_iv_type = (SimpleDraweeView) view.findViewById(R.id.iReg_iv_type);
			iReg_v_filter = view.findViewById(R.id.iReg_v_filter);
			iReg_tv_typeName = (TextView) view.findViewById(R.id.iReg_tv_typeName);

			// 正方形图片，宽度为半个屏幕宽度减30
			ViewGroup.LayoutParams lp = iReg_iv_type.getLayoutParams();
			// For example, if ScreenWidth is 1080 the side is 1080 / 2 - 30 = 510 px, used for
			// both width and height. Constants.ScreenWidth must be set before the first row is
			// built.
			int width = Constants.ScreenWidth / 2 - 30;
			lp.width = width;
			lp.height = width;
			iReg_iv_type.setLayoutParams(lp);
		}

		SimpleDraweeView iReg_iv_type;
		View iReg_v_filter;
		TextView iReg_tv_typeName;
	}

	LayoutInflater inflater;

	Context context;

	public SortGridAdapter(Context context, List<TagsForRegister> categoryList)
	{
		this.inflater = LayoutInflater.from(context);
		if (categoryList != null)
			this.mCategoryList.addAll(categoryList);
		this.context = context;
	}

	/**
	 * Instance field initializers run before the constructor body, so this list already exists
	 * when the constructor calls addAll.
	 */
	private List<TagsForRegister> mCategoryList = new ArrayList<TagsForRegister>();

	/**
	 * A null argument keeps the current items. Any other list replaces them.
	 */
	public void setmCategoryList(List<TagsForRegister> cates)
	{
		if (cates != null)
		{
			mCategoryList.clear();
			mCategoryList.addAll(cates);
		}
	}

	public void clearMemoryImage()
	{
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCategoryList.size();
	}

	@Override
	public TagsForRegister getItem(int position)
	{
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids do not stay with a tag when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_grid_regstep3, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			((ImageView) holder.iReg_v_filter).setImageResource(R.drawable.selector_label);
		}
		else
		{
			// The selector image was set when the view was first inflated, so a recycled view
			// already has it.
			holder = (ViewHolder) convertView.getTag();
		}
		int dp_10 = PublicUtil.dip2px(context, 10);

		// Positions 0 and 1 get 10 dp above and below. Every other position gets bottom padding
		// only, for example (0, 0, 0, 10dp) at position 2. Padding is set on every bind because
		// recycled views move between positions.
		if (position != 0 && position != 1)
		{
			convertView.setPadding(0, 0, 0, dp_10);
		}
		else
		{
			convertView.setPadding(0, dp_10, 0, dp_10);
		}

		// The listener is made again on every bind so that it captures the current position.
		// Otherwise a recycled view would open the tag it showed before.
		holder.iReg_v_filter.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ArticleListByLabelActivity.class);
				intent.putExtra("label_name", getItem(position).name);
				context.startActivity(intent);
			}
		});
		holder.iReg_tv_typeName.setText(getItem(position).name);
		String url_pic = PublicUtil.convertUrl(getItem(position).picUrl);
		// The converted URL is also stored as the image view's tag before the load starts.
		holder.iReg_iv_type.setTag(url_pic);
		FrescoUtil.loadImageIfNeedListener(holder.iReg_iv_type, url_pic, null);
		
		return convertView;
	}
}
