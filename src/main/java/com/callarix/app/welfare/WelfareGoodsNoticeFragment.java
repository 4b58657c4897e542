/*
 * Shows a product's usage notice and its seller's merchant details as a non-refreshable list of
 * cards. newInstance stores the GoodsDetail in the arguments, onCreate reads it back, and
 * onCreateView attaches an empty CardArrayAdapter before initData fills it. Cards are added in
 * this order: the notice text when present, a warning card, then, when the seller has merchant
 * info, a title, a merchant intro card and one image card per merchant picture. isListAtTop lets
 * the host ask whether the list is scrolled to its start.
 */
package com.callarix.app.welfare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.welfare.card.WelfareImageMultiCard;
import com.callarix.app.welfare.card.WelfareMerchantInfoCard;
import com.callarix.app.welfare.card.WelfareNoticeCard;
import com.callarix.app.welfare.card.WelfareNoticeTitleCard;
import com.callarix.app.welfare.card.WelfareNoticeWarningCard;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.model.GoodsDetail;
import com.callarix.model.UserInfo;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品的使用须知
 */
public class WelfareGoodsNoticeFragment extends Fragment {
	private View mRoot;
	private PullToRefreshCardListView mCardList;
	private CardArrayAdapter mAdapter;
	private GoodsDetail mProduct;

	public static WelfareGoodsNoticeFragment newInstance(GoodsDetail product) {
		WelfareGoodsNoticeFragment fr = new WelfareGoodsNoticeFragment();
		Bundle args = new Bundle();
		// The key "product" must match the one read back in onCreate.
		args.putSerializable("product", product);
		fr.setArguments(args);
		return fr;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is read without a null check, so the fragment is expected to be built
		// through newInstance.
		mProduct = (GoodsDetail) getArguments().getSerializable("product");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_welfare_detail_list, container, false);
		mCardList = (PullToRefreshCardListView) mRoot.findViewById(R.id.card_list);
		// Pull-to-refresh is turned off, so the widget only serves as the list container.
		mCardList.setMode(PullToRefreshBase.Mode.DISABLED);
		List<Card> cards = new ArrayList<Card>();
		mAdapter = new CardArrayAdapter(getActivity(), cards);
		mCardList.setAdapter(mAdapter);
		// Runs after the adapter is attached, so the cards it adds go straight into the shown
		// list.
		initData();
		return mRoot;
	}

	/**
	 * 列表是否位于顶部?
	 */
	public boolean isListAtTop() {
		// Only position 0 can count as top, and only when that row's top edge is not above the
		// list's top edge. For example, a first row whose top is at -12 has been partly scrolled
		// off, so this returns false. When no child view exists yet, it returns true.
		int firstVisible = mCardList.getRefreshableView().getFirstVisiblePosition();
		if (firstVisible == 0) {
			View v = mCardList.getRefreshableView().getChildAt(firstVisible);
			if (v != null && v.getTop() < 0) {
				return false;
			}
			return true;
		}

		return false;
	}

	private void initData() {
		if (mProduct != null) {
			// A failure while parsing the protobuf bytes or loading the user is caught below, and
			// any cards already added stay in the list.
			try {
				// 使用须知
				if (!TextUtils.isEmpty(mProduct.notice)) {
					WelfareNoticeCard noticeCard = new WelfareNoticeCard(getActivity(), mProduct.notice);
					mAdapter.add(noticeCard);
				}
				// 警告以及关于该商家
				WelfareNoticeWarningCard waringCard = new WelfareNoticeWarningCard(getActivity());
				mAdapter.add(waringCard);
				// mProduct.user holds serialized BaseUserInfo bytes, and only the user id is taken
				// from them to load the full UserInfo.
				UserInfo user = UserInfo.loadByUserId(SollanorProto.BaseUserInfo.parseFrom(mProduct.user).getUserId());
				// The merchant title, intro and pictures appear only when the loaded user has
				// merchant info bytes.
				if (user.merchantInfo != null) {
					WelfareNoticeTitleCard title2 = new WelfareNoticeTitleCard(getActivity(), getString(R.string.welfare_Detail_notice_about_user));
					mAdapter.add(title2);
					// 商家介绍
					WelfareMerchantInfoCard infocard = new WelfareMerchantInfoCard(getActivity());
					infocard.setUserInfo(user);
					mAdapter.add(infocard);
					// 图片
					SollanorProto.MerchantInfo merchant = SollanorProto.MerchantInfo.parseFrom(user.merchantInfo);
					int count = merchant.getPicsCount();
					if (count > 0) {
						// Each picture gets its own titled image card. Only the last one (i ==
						// count - 1, e.g. index 2 of 3) is marked as the bottom card.
						for (int i = 0; i < count; i++) {
							SollanorProto.PicInfo pic = merchant.getPics(i);
							WelfareImageMultiCard multiCard = new WelfareImageMultiCard(getActivity(), pic);
							multiCard.setHasTitle();
							mAdapter.add(multiCard);
							if (i == count - 1) {
								multiCard.atBottom();
							}
						}

					}

				} else {
					// With no merchant section below it, the warning card hides its line.
					waringCard.goneLine();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
