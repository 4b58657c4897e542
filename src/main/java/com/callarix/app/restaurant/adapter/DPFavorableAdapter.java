/*
 * Supplies rows for a short list of deal entries. Each row shows one text line with a discount
 * badge, the price and the description, plus an icon chosen by deal type. getCount caps the rows
 * at maxCount, so getView only ever binds the first maxCount entries of the list. getItem and
 * getItemId return fixed placeholders, so callers cannot look entries up through this adapter.
 * Rows are reused through a Holder kept as the view's tag.
 */
package com.callarix.app.restaurant.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.BackgroundDrawableSpan;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import java.util.List;

public class DPFavorableAdapter extends BaseAdapter {
	private Context mContext;
	private List<SollanorProto.BatchDealsInfo> batches;
	/**
	 * The default of 2 is always replaced by the constructor argument.
	 */
	private int maxCount = 2;// 最多展示的条数
	public static int listView_item_layoutId = R.layout.adapter_dianping_favorable_list_item;
	private int layoutId = listView_item_layoutId;
	LayoutInflater mLayoutInflater;
	DisplayMetrics displayMetrics;
	private boolean singleLine = false;

	public DPFavorableAdapter(Context con, int maxCount, boolean singleLine, List<SollanorProto.BatchDealsInfo> batches) {
		this.batches = batches;
		this.maxCount = maxCount;
		this.singleLine = singleLine;
		mLayoutInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = con;
		displayMetrics = mContext.getResources().getDisplayMetrics();
	}

	public int getCount() {
		if (null == batches) {
			return 0;
		}
		int size = batches.size();
		// For example, 5 batches with a maxCount of 2 give 2 rows, and entries 2 to 4 are never
		// shown.
		if (size > this.maxCount) {
			size = maxCount;
		}
		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layoutId, null);
			holder = new Holder();
			holder.item = (TextView) convertView.findViewById(R.id.linearlistview_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.linearlistview_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SollanorProto.BatchDealsInfo batch = this.batches.get(position);
		String price = "￥" + PublicUtil.FormatAgioFloat(batch.getDealprice());
		// The discount is multiplied by 10 before formatting, so a stored 0.85 is passed on as
		// about 8.5.
		String agio = PublicUtil.FormatAgioFloat(batch.getDiscount() * 10) + "折";
		String title = batch.getDescription();
		SpannableStringBuilder spannBuilder = new SpannableStringBuilder();
		// The badge drawable is sized with 12sp converted to pixels through the screen's display
		// metrics.
		BackgroundDrawableSpan span = new BackgroundDrawableSpan(convertView.getResources().getDrawable(R.drawable.tuan_agio_bg),
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
		SpannableString ss = new SpannableString(agio);
		// The span covers only the discount text, so the space, price and title appended after it
		// stay outside the badge.
		ss.setSpan(span, 0, agio.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannBuilder.append(ss);
		spannBuilder.append(" " + price + " " + title);
		holder.item.setText(spannBuilder);
		holder.item.setSingleLine(singleLine);
		// Types other than 0 and 1 set no icon, so a recycled row keeps whatever icon it showed
		// before.
		switch (batch.getType()) {
		case 0:// 团购
			holder.icon.setImageResource(R.drawable.ico_tuan);
			break;
		case 1:// 优惠券
			holder.icon.setImageResource(R.drawable.ico_quan);
			break;
		}
		return convertView;
	}

	/**
	 * With a single view type, any recycled view reaching getView carries a Holder tag.
	 */
	public int getViewTypeCount() {
		return 1;
	}

	static class Holder {
		ImageView icon;
		TextView item;
	}

}
