/*
 * Shows one name–value row. The setters record the text, the divider, a forced name width and the
 * top and bottom margins, and setupInnerViewElements applies all of them when the view is built.
 * getNameWidth measures the stored name with the caller's Paint, so a caller can compare names
 * across rows and pass a width back through setForceWidth.
 */
package com.callarix.app.welfare.card;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorMall;

import it.gmariotti.cardslib.library.internal.Card;

public class WelfareBrightRowCard extends Card {
	private String name;
	private String value;
	/**
	 * The divider line is shown unless setDivider(false) is called.
	 */
	private boolean divider = true;
	/**
	 * A value of zero or less keeps the name view's width from the layout.
	 */
	private int mForceWidth;
	private boolean atTop;
	private boolean atBottom;

	public WelfareBrightRowCard(Context context) {
		super(context, R.layout.card_bright_row_view);
	}

	public void setValues(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public void setPair(SollanorMall.ProductInfo.Pair pair) {
		this.name = pair.getKey();
		this.value = pair.getVal();
	}

	public void setDivider(boolean isDivider) {
		this.divider = isDivider;
	}

	public void setForceWidth(int forceWidth) {
		this.mForceWidth = forceWidth;
	}

	public void atTop() {
		this.atTop = true;
	}

	public void atBottom() {
		this.atBottom = true;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView valueView = (TextView) view.findViewById(R.id.value);
		View lineView = view.findViewById(R.id.line);
		View marginTop = view.findViewById(R.id.marginTop);
		View marginBottom = view.findViewById(R.id.marginBottom);

		if (mForceWidth > 0) {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) nameView.getLayoutParams();
			llp.width = mForceWidth;
			nameView.setLayoutParams(llp);
		}
		// The name must be set through setValues or setPair before setup. A full-width colon is
		// added only when the name has none, so "Price" becomes "Price：" while "Price：" stays as
		// it is. The stored field itself changes, so later calls to getNameWidth include the
		// colon.
		if (this.name.lastIndexOf("：") == -1) {
			this.name += "：";
		}
		nameView.setText(this.name);
		valueView.setText(this.value);
		lineView.setVisibility(this.divider ? View.VISIBLE : View.GONE);
		lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		if (atTop) {
			marginTop.setVisibility(View.VISIBLE);
		} else {
			marginTop.setVisibility(View.GONE);
		}
		if (atBottom) {
			marginBottom.setVisibility(View.VISIBLE);
		} else {
			marginBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取当前已设置的名称长度
	 */
	public float getNameWidth(Paint paint) {
		// Measures the name as it is currently stored, which includes the added colon only after
		// setup has run.
		return paint.measureText(this.name);
	}
}
