/*
 * Shows a restaurant combo's shop name, address, phones, business hours and usage notice on one
 * scrolling page. newInstance puts the ResttCombo into the arguments under EXTRA_COMBO.
 * onCreateView reads it back, binds every view and creates the phone popup, then calls initData,
 * which shows each row only when its data exists. Tapping the phone text opens the popup filled in
 * initData. Tapping the shop name asks the hosting WelfareDetailActivity to open a map, so the
 * fragment has to sit in that activity.
 */
package com.callarix.app.welfare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.popup.TelPhonePopWindow;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorProto;

public class WelfareRestNoticeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Bundle key shared by newInstance and onCreateView.
	 */
	public static final String EXTRA_COMBO = "combo";
	private View restNameLayout;
	private TextView restt_name;
	private View restAddrLayout;
	private TextView restt_addr;
	private View restTelphoneLayout;
	private TextView restt_telphone;
	private View restBHourLayout;
	private TextView restt_bhours;
	private SollanorMall.ResttCombo combo;
	private TextView combo_notice;
	private TelPhonePopWindow phoneWindow;
	private View restNoticeTitle, restNoticeDivider;

	public static WelfareRestNoticeFragment newInstance(SollanorMall.ResttCombo combo) {
		WelfareRestNoticeFragment fr = new WelfareRestNoticeFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_COMBO, combo);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments, combo stays null and initData leaves every row as the layout defines
		// it.
		if (args != null) {
			combo = (SollanorMall.ResttCombo) args.getSerializable(EXTRA_COMBO);
		}
		View view = inflater.inflate(R.layout.fragment_wellfare_detail_restt_notice, container, false);
		restt_name = (TextView) view.findViewById(R.id.restt_name);
		restt_addr = (TextView) view.findViewById(R.id.restt_addr);
		restt_telphone = (TextView) view.findViewById(R.id.restt_telphone);
		// The underline marks the phone text as tappable.
		restt_telphone.getPaint().setUnderlineText(true);
		restt_bhours = (TextView) view.findViewById(R.id.restt_bhours);

		restNameLayout = view.findViewById(R.id.restNameLayout);
		restAddrLayout = view.findViewById(R.id.restAddrLayout);
		restTelphoneLayout = view.findViewById(R.id.restTelphoneLayout);
		restBHourLayout = view.findViewById(R.id.restBHourLayout);

		combo_notice = (TextView) view.findViewById(R.id.combo_notice);
		restNoticeTitle = view.findViewById(R.id.restNoticeTitle);
		restNoticeDivider = view.findViewById(R.id.restNoticeDivider);

		restt_telphone.setOnClickListener(this);
		restt_name.setOnClickListener(this);

		// Created before initData, which hands it the phone list.
		phoneWindow = new TelPhonePopWindow(getActivity());

		initData();
		return view;
	}

	/**
	 * The page is one scroll view, at its top when it is not scrolled.
	 */
	public boolean isListAtTop() {
		// Treats the fragment's root view as the scrolling view. Before a view exists it reports
		// the page as being at the top.
		return getView() == null || getView().getScrollY() == 0;
	}

	private void initData() {
		if (combo != null) {
			SollanorMall.ResttInfo resttInfo = combo.getRestti();
			// 店铺名称
			if (!TextUtils.isEmpty(resttInfo.getResttName())) {
				restNameLayout.setVisibility(View.VISIBLE);
				restt_name.setText(resttInfo.getResttName());
			} else {
				restNameLayout.setVisibility(View.GONE);
			}
			// 店铺地址
			if (!TextUtils.isEmpty(resttInfo.getResttAddr())) {
				restAddrLayout.setVisibility(View.VISIBLE);
				restt_addr.setText(resttInfo.getResttAddr());
			} else {
				restAddrLayout.setVisibility(View.GONE);
			}
			// 店铺电话
			if (resttInfo.getTelephoneCount() > 0) {
				// The popup gets the full list, while the text joins the numbers with ";". For
				// example, numbers A and B give "A;B".
				phoneWindow.setPhones(resttInfo.getTelephoneList());

				restTelphoneLayout.setVisibility(View.VISIBLE);
				// Cleared first because the loop below only appends.
				restt_telphone.setText("");
				for (int i = 0; i < resttInfo.getTelephoneCount(); i++) {
					if (i > 0) {
						restt_telphone.append(";");
					}
					restt_telphone.append(resttInfo.getTelephone(i));
				}
			} else {
				restTelphoneLayout.setVisibility(View.GONE);
			}
			// 营业时间
			if (resttInfo.hasBhours()) {
				restBHourLayout.setVisibility(View.VISIBLE);
				SollanorProto.BusinessHour hour = resttInfo.getBhours();
				// 上午营业时间
				if (!TextUtils.isEmpty(hour.getMBegin()) && !TextUtils.isEmpty(hour.getMEnd())) {
					restt_bhours.append(hour.getMBegin());
					restt_bhours.append("-");
					restt_bhours.append(hour.getMEnd());
					restt_bhours.append(" ");
				}
				// 下午营业时间
				if (!TextUtils.isEmpty(hour.getABegin()) && !TextUtils.isEmpty(hour.getAEnd())) {
					restt_bhours.append(hour.getABegin());
					restt_bhours.append("-");
					restt_bhours.append(hour.getAEnd());
					restt_bhours.append(" ");
				}
				// 晚上营业时间
				if (!TextUtils.isEmpty(hour.getEBegin()) && !TextUtils.isEmpty(hour.getEEnd())) {
					restt_bhours.append(hour.getEBegin());
					restt_bhours.append("-");
					restt_bhours.append(hour.getEEnd());
					restt_bhours.append(" ");
				}
			} else {
				restBHourLayout.setVisibility(View.GONE);
			}
			// 使用须知
			if (!TextUtils.isEmpty(combo.getUseNotice())) {
				restNoticeTitle.setVisibility(View.VISIBLE);
				restNoticeDivider.setVisibility(View.VISIBLE);
				combo_notice.setVisibility(View.VISIBLE);
				combo_notice.setText(combo.getUseNotice());
			} else {
				restNoticeTitle.setVisibility(View.GONE);
				restNoticeDivider.setVisibility(View.GONE);
				combo_notice.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the two view references stored in onCreateView.
		if (v == restt_telphone) {
			phoneWindow.show();
		} else if (v == restt_name) {
			((WelfareDetailActivity) getActivity()).startMap();
		}

	}

}
