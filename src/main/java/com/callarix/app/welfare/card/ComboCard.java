/*
 * Lists a combo's dishes inside one card. For each dish it inflates one row showing the dish
 * category (formatted through a string resource) and the dish name.
 */
package com.callarix.app.welfare.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorMall;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

public class ComboCard extends Card {

	private LayoutInflater mInflater;
	private List<SollanorMall.ResttCombo.Dishes> mDishes;

	public ComboCard(Context context, List<SollanorMall.ResttCombo.Dishes> dishes) {
		super(context, R.layout.card_shop_combo);
		this.mInflater = LayoutInflater.from(context);
		this.mDishes = dishes;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		// Clearing first keeps rows from piling up if setup runs again on the same view.
		container.removeAllViews();
		// A null or empty dish list leaves the container empty.
		if (this.mDishes != null && this.mDishes.size() > 0) {
			int size = this.mDishes.size();
			for (int i = 0; i < size; i++) {
				SollanorMall.ResttCombo.Dishes dish = this.mDishes.get(i);
				// The row is inflated against the container for its layout params but not
				// attached, so addView adds it exactly once.
				View item = this.mInflater.inflate(R.layout.shop_combo_item, container, false);
				container.addView(item);
				// 套餐类别
				TextView combo_item_title = (TextView) item.findViewById(R.id.combo_item_title);
				combo_item_title.setText(getContext().getString(R.string.shop_detail_combo_item_title, dish.getDType()));
				// 套餐名称
				TextView combo_item_name = (TextView) item.findViewById(R.id.combo_item_name);
				combo_item_name.setText(dish.getName());
			}
		}
	}
}
