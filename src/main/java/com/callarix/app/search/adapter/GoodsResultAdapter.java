/*
 * Renders each ProductItem into a recycled list row and picks one of two display paths by product
 * type. Type 2 items take the Restt path, which shows the flag icon, hides inventory, and shows a
 * per-person price with an optional small suffix. Other items take the common path, which shows a
 * low-stock notice and a plain discounted price. On both paths the original price is struck
 * through, and every row also gets a remaining-time label and a new-today icon. Tapping a row
 * opens the welfare detail screen for that product's id.
 */
package com.callarix.app.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.welfare.WelfareDetailActivity;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.pb.SollanorMall.ProductItem;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;

public class GoodsResultAdapter extends ArrayAdapter<ProductItem>{
	private Context mContext;
	public GoodsResultAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The row is inflated only once. The holder keeps the view lookups on the row's tag, so a
		// recycled row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_goods_list, null);
			holder = new ViewHolder();
			holder.imageView = (ActiveImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			holder.inventoryView = (TextView) convertView.findViewById(R.id.inventory);
			holder.agioPriceView = (TextView) convertView.findViewById(R.id.agio_price);
			holder.originalPriceView = (TextView) convertView.findViewById(R.id.original_price);
			holder.resttFlagView = (ImageView) convertView.findViewById(R.id.restt_flag);
			holder.isNewIcon = (ImageView) convertView.findViewById(R.id.isNewIcon);
			holder.lastday=(TextView) convertView.findViewById(R.id.lastday);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ProductItem goods = getItem(position);
		
		// Tags the image with its row position as a string; for example, row 3 gets "position:3".
		holder.imageView.setTag("position:" + position);
		holder.imageView.setImageURI(Uri.parse(PublicUtil.convertUrl(goods.getPicUrl())));
		holder.titleView.setText(goods.getTitle());
		
		// An empty result clears the label, so a recycled row does not keep the previous item's
		// text. A non-empty result also hides inventory for common goods below.
		String lastTime=PublicUtil.getResidualTime(goods.getOffTime());
		boolean isLastTime=false;
		if (!TextUtils.isEmpty(lastTime)) {
			holder.lastday.setText(lastTime);
			isLastTime=true;
		}else {
			holder.lastday.setText("");
		}
		
		if(goods.getProType() == 2){//试吃商品
			setResttGoodsInventory(holder, goods);
			setResttGoodsDesc(holder.descView, goods);
			setResttGoodsPrice(holder, goods);
			holder.resttFlagView.setVisibility(View.VISIBLE);
		} else  {
			holder.resttFlagView.setVisibility(View.INVISIBLE);
			// When common goods have remaining time, the inventory line is hidden instead of
			// calculated.
			if (!isLastTime) {
				setCommonGoodsInventory(convertView, holder, goods);
			}else {
				holder.inventoryView.setVisibility(View.INVISIBLE);
			}
			setCommonGoodsDesc(holder, goods);
			setCommonGoodsPrice(holder, goods);
		}
		// Both branches set visibility because rows are reused for other items.
		if (PublicUtil.isToday(goods.getOnTime())) {
			holder.isNewIcon.setVisibility(View.VISIBLE);
		} else {
			holder.isNewIcon.setVisibility(View.GONE);
		}
		
		// A new listener is created on each bind and captures this row's goods, so a recycled row
		// opens its current item. The cast requires the adapter to be built with an Activity
		// context.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				WelfareDetailActivity.launch((Activity) mContext,goods.getProId());
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		ActiveImageView imageView;
		ImageView isNewIcon;
		ImageView resttFlagView;
		TextView titleView;
		TextView descView;
		TextView inventoryView;// 库存信息
		TextView agioPriceView;
		TextView originalPriceView;
		TextView lastday;
	}
	
	/**
	 * 设置试吃商品价格
	 *
	 */
	private void setResttGoodsPrice(ViewHolder holder, ProductItem data) {
		
		SpannableString price = new SpannableString(PriceUtil.convertPrice(data.getOriginalPrice()));
		price.setSpan(new StrikethroughSpan(), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.originalPriceView.setText(price);
		
		// If convertPrice yields "12", the text reads "12/人". A non-empty suffix X then makes it
		// "12/人/X", with only X drawn at 12sp.
		holder.agioPriceView.setText(PriceUtil.convertPrice(data.getAgioPrice()) + "/人");
		String unit = data.getPriceSuffix();
		if (!TextUtils.isEmpty(unit)) {
			holder.agioPriceView.append("/");
			SpannableString ss = new SpannableString(unit);
			// AbsoluteSizeSpan's int constructor takes pixels, so 12sp is converted using the
			// screen's display metrics.
			int fontsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, holder.agioPriceView.getResources().getDisplayMetrics());
			ss.setSpan(new AbsoluteSizeSpan(fontsize), 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.agioPriceView.append(ss);
		}
		
	}
	
	/**
	 * The text comes from PublicUtil.getResttDesc, and the view is hidden when that text is empty.
	 */
	private void setResttGoodsDesc(TextView descView,ProductItem data){
		String desc = PublicUtil.getResttDesc(getContext(), data);
		if(TextUtils.isEmpty(desc)){
			descView.setVisibility(View.GONE);
		}else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(desc);
		}
	}
	/**
	 * 设置试吃商品库存
	 *
	 */
	private void setResttGoodsInventory(ViewHolder holder, ProductItem data) {
		// Inventory is always hidden on this path, and the data is not read.
		holder.inventoryView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置普通商品价格
	 *
	 */
	private void setCommonGoodsPrice(ViewHolder holder, ProductItem data) {
		
		SpannableString price = new SpannableString(PriceUtil.convertPrice(data.getOriginalPrice()));
		price.setSpan(new StrikethroughSpan(), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.originalPriceView.setText(price);
		holder.agioPriceView.setText(PriceUtil.convertPrice(data.getAgioPrice()));
	}
	
	/**
	 * 设置普通商品描述
	 *
	 */
	private void setCommonGoodsDesc(ViewHolder holder, ProductItem data) {
		// The view is hidden when the description is empty, so no blank line is left in the row.
		if (TextUtils.isEmpty(data.getDesc())) {
			holder.descView.setVisibility(View.GONE);
		} else {
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText(data.getDesc());
		}
	}
	
	/**
	 * 设置普通商品库存信息
	 *
	 */
	private void setCommonGoodsInventory(View row, ViewHolder holder, ProductItem data) {
		SpannableString inventory1;
		// An inventory of zero or less gives the sold-out text. Any count of 10 or less, including
		// sold-out, is coloured and shown. For example, 5 shows "剩余 5 份" in agio_price_color,
		// while 11 leaves the view invisible but still taking space.
		if (data.getInventory() <= 0) {
			inventory1 = new SpannableString("已售完");
		} else {
			inventory1 = new SpannableString("剩余 " + data.getInventory() + " 份");
		}
		
		if (data.getInventory() <= 10) {
			inventory1.setSpan(new ForegroundColorSpan(row.getContext().getResources().getColor(R.color.agio_price_color)), 0, inventory1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		if (data.getInventory() <= 10) {
			holder.inventoryView.setVisibility(View.VISIBLE);
			holder.inventoryView.setText(inventory1);
		} else {
			holder.inventoryView.setVisibility(View.INVISIBLE);
		}
	}
	
	
}
