/*
 * Lets the user pick their sex, hometown and current place of residence, storing each choice in a
 * shared CardInfo object. The hometown and residence rows share one city popup, and cityselectType
 * records which row opened it so the finish callback knows whether to fill areas_town or
 * areas_live. Sex is chosen in a two-button popup whose confirm button means man and whose cancel
 * button means woman. setCardInfo must run after setupInnerViewElements, because it writes to the
 * text views, and before any selection, because the callbacks write into mCardInfo.
 */
package com.callarix.app.login.card;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.popup.SelectCityPopWindow;
import com.callarix.app.widget.popup.WaringPopWindow;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

import java.io.Serializable;

/**
 *  注册请选择家乡Card
 */
public class EditHometownCard extends Card implements View.OnClickListener {

	private LinearLayout reg_llyt_hometown,reg_llyt_live,reg_llyt_sex;

	private TextView  reg_tv_hometown,reg_tv_live,reg_tv_sex;
	public int[] sexStrIds = {R.string.sex_man,R.string.sex_woman};

	private final SelectCityPopWindow pop_selectCity;
	private final WaringPopWindow sel_sexWindow;
	/**
	 * Becomes true after the first tap on the sex row, so the hint toast appears only once for
	 * each card instance.
	 */
	private boolean isShowSexToast = false;

	public static final int TYPE_TOWN = 0X7D1;
	public static final int TYPE_LIVE = 0X7D2;
	//选择城市的方式：家乡或目前居住地
	private int cityselectType = TYPE_TOWN;

	private View rootView;
	public CardInfo mCardInfo;

	public EditHometownCard(Context context) {
		super(context, R.layout.card_edit_home_town);
		rootView = ((Activity)context).findViewById(android.R.id.content);
		pop_selectCity = new SelectCityPopWindow(context);
		sel_sexWindow = new WaringPopWindow(context);
		sel_sexWindow.setCancelableClickOutside(true);
	}

	/**
	 * Carries the card's selections; each area array is expected to hold two entries, which are
	 * shown joined by a space.
	 */
	public static class CardInfo implements Serializable{

		private static final long serialVersionUID = -2755939295875450440L;
        public String[] areas_town;
        public String[] areas_live;
        public String sex;
	}

	/**
	 * 判断areas是否为空
	 */
	public static boolean isAreasEmpty(String[] areas){
		// Anything other than two non-empty strings counts as empty: for example null, {"A", ""}
		// and a three-element array all return true.
		if(areas == null||areas.length!=2
				||TextUtils.isEmpty(areas[0])||TextUtils.isEmpty(areas[1])){
			return true;
		}
		return false;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		reg_llyt_sex = (LinearLayout) view.findViewById(R.id.reg_llyt_sex);
		reg_llyt_hometown = (LinearLayout) view.findViewById(R.id.reg_llyt_hometown);
		reg_llyt_live = (LinearLayout) view.findViewById(R.id.reg_llyt_live);
		reg_llyt_sex.setOnClickListener(this);
		reg_llyt_hometown.setOnClickListener(this);
		reg_llyt_live.setOnClickListener(this);

		reg_tv_sex = (TextView) view.findViewById(R.id.reg_tv_sex);
		reg_tv_hometown = (TextView) view.findViewById(R.id.reg_tv_hometown);
		reg_tv_live = (TextView) view.findViewById(R.id.reg_tv_live);

		pop_selectCity.setOnSelectFinishListener(new SelectCityPopWindow.OnSelectFinishListener() {
			@Override
			public void finish(String[] selCityStr) {
				if(cityselectType == TYPE_TOWN){
					mCardInfo.areas_town = selCityStr;
					// Only the first two entries of the selection are shown; for example {"X",
					// "Y"} is displayed as "X Y".
					reg_tv_hometown.setText(mCardInfo.areas_town[0] + " " + mCardInfo.areas_town[1]);
				}
				else if(cityselectType == TYPE_LIVE){
					mCardInfo.areas_live = selCityStr;
					reg_tv_live.setText(mCardInfo.areas_live[0] + " " + mCardInfo.areas_live[1]);
				}

				pop_selectCity.dismiss();
			}
		});

		// The confirm button is labelled and handled as man, and the cancel button below is reused
		// as the woman choice. Clicking outside closes the popup and leaves the sex unchanged.
		sel_sexWindow.setDoListener(mContext.getString(R.string.sex_man), new WaringPopWindow.onDoClickListener() {
			@Override
			public void doClick(View v) {
				mCardInfo.sex = mContext.getString(R.string.sex_man);
				reg_tv_sex.setText(mCardInfo.sex);
				sel_sexWindow.dismiss();
			}
		});
		sel_sexWindow.setCancelListener(mContext.getString(R.string.sex_woman), new WaringPopWindow.onCancelClicklListener() {
			@Override
			public void doCancel(View v) {
				mCardInfo.sex = mContext.getString(R.string.sex_woman);
				reg_tv_sex.setText(mCardInfo.sex);
				sel_sexWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		InputMethodUtils.hideInputMethod(mContext, rootView);
		if (v.getId() == R.id.reg_llyt_hometown) {
			cityselectType = TYPE_TOWN;
			pop_selectCity.show(rootView);
		}else if(v.getId() == R.id.reg_llyt_live){
			cityselectType = TYPE_LIVE;
			pop_selectCity.show(rootView);
		}else if(v.getId() == R.id.reg_llyt_sex){
			if(!isShowSexToast){
				PublicUtil.showToast(mContext, R.string.reg_selectSex_toast);
				isShowSexToast = true;
			}
			sel_sexWindow.show(rootView);
		}
	}

	/**
	 * 取消弹出菜单
	 */
	public void dismissPopWindow() {
		pop_selectCity.dismiss();
		sel_sexWindow.dismiss();
	}

	public boolean isShowPopWindow() {
		// Returns true while either popup is open.
		return sel_sexWindow.isShowing() || pop_selectCity.isShowing();
	}

	/**
	 * 设置用户家乡
	 */
	public void setCardInfo(CardInfo cardInfo) {
		mCardInfo = cardInfo;
		// An area is shown only when both parts are present; otherwise its text view keeps
		// whatever text it already had.
		if(!isAreasEmpty(cardInfo.areas_town)){
			reg_tv_hometown.setText(mCardInfo.areas_town[0] + " " + mCardInfo.areas_town[1]);
		}
		if(!isAreasEmpty(cardInfo.areas_live)){
			reg_tv_live.setText(mCardInfo.areas_live[0] + " " + mCardInfo.areas_live[1]);
		}
		// Sex is always applied, and TextView shows a null value as empty text.
		reg_tv_sex.setText(mCardInfo.sex);
	}

}
