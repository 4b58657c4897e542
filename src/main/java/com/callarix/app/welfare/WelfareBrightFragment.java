/*
 * Shows one GoodsDetail as cards in a pull-to-refresh list that only loads more from the end.
 * onCreateView sets up an empty CardArrayAdapter, and initData fills it in order. First comes
 * either a combo card or summary rows, depending on proType. Next is one image card for each
 * picture after the first. Last come the appraisal pages that requestComments fetches. Each
 * response stores the anchor that the next pull-up sends back, and appends comment cards plus one
 * bottom gap card that is moved so it stays last.
 */
package com.callarix.app.welfare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.welfare.card.ComboAppraiseCard;
import com.callarix.app.welfare.card.ComboCard;
import com.callarix.app.welfare.card.GapCard;
import com.callarix.app.welfare.card.WelfareCommentCard;
import com.callarix.app.welfare.card.WelfareImageMultiCard;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.model.City;
import com.callarix.model.GoodsDetail;
import com.callarix.model.PBConvertUtils;
import com.callarix.net.request.shop.GetGoodsCommentListRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorProto;
import com.callarix.util.AreaUtils;
import com.callarix.util.PriceUtil;
import com.callarix.util.WelfareRowCardUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelfareBrightFragment extends Fragment {
    private View mRoot;
    private PullToRefreshCardListView mCardList;
    private CardArrayAdapter mAdapter;
    private GoodsDetail mProduct;

    private int anchor;
    private int picCount;
    private GapCard commentTopGap;
    private GapCard commentBottomGap;

    /**
     * Stores the product under "product", which onCreate reads back, so the fragment expects to be
     * created through this method.
     */
    public static WelfareBrightFragment newInstance(GoodsDetail product) {
        WelfareBrightFragment fragment = new WelfareBrightFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProduct = (GoodsDetail) getArguments().getSerializable("product");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(
                R.layout.fragment_welfare_detail_list, container, false);
        mCardList = (PullToRefreshCardListView) mRoot
                .findViewById(R.id.card_list);
        // Only the pull-up gesture is enabled, and it asks for the next page at the current
        // anchor.
        mCardList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mCardList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        requestComments(anchor);
                    }
                });
        List<Card> cards = new ArrayList<Card>();
        mAdapter = new CardArrayAdapter(getActivity(), cards);
        mCardList.setAdapter(mAdapter);

        initData();
        return mRoot;
    }

    /**
     * Returns true when position 0 is the first visible item and its view, child index 0, is
     * either missing or not above the list top. A child top of -12 means the item is partly
     * scrolled off, so the result is false.
     */
    public boolean isListAtTop() {
        int firstVisibleItemPosition = mCardList.getRefreshableView()
                .getFirstVisiblePosition();
        if (firstVisibleItemPosition == 0) {
            final View firstVisibleItemView = mCardList.getRefreshableView()
                    .getChildAt(firstVisibleItemPosition);
            if ((firstVisibleItemView == null || firstVisibleItemView.getTop() >= 0)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh indicator and cancels any pending comment request before the views go
        // away.
        mCardList.onRefreshComplete();
        if (mGoodsCommentListRequest != null) {
            mGoodsCommentListRequest.cancel();
        }
        super.onDestroyView();
    }

    private void initData() {
        if (mProduct != null) {
            if (mProduct.proType == 2) {
                initComboCard();
            } else {
                initGoodsRowCards();
            }
            List<SollanorProto.PicInfo> pics = PBConvertUtils
                    .parsePicBytesToPicInfoList(mProduct.pics);
            // Index 0 gets no card here. With three pictures, cards are made for indexes 1 and 2,
            // picCount becomes 3, and index 2 is marked atBottom. With zero or one picture,
            // picCount stays 0, and loadCommentsSuccess checks that value before adding a top gap.
            if (pics.size() > 1) {
                picCount = pics.size();
                for (int i = 1; i < picCount; i++) {
                    WelfareImageMultiCard card = new WelfareImageMultiCard(
                            getActivity(), pics.get(i));
                    card.setHasTitle();
                    mAdapter.add(card);
                    if (i == picCount - 1) {
                        card.atBottom();
                    }
                }
            }
            // The first page starts from anchor 0, also when the view is recreated.
            anchor = 0;
            requestComments(anchor);
        }
    }

    private void initComboCard() {
        try {
            // A parse failure only prints the stack trace. No combo card is added, and initData
            // still continues.
            SollanorMall.ResttCombo comboDetail = SollanorMall.ResttCombo.parseFrom(mProduct.resttCombo);
            ComboCard comboCard = new ComboCard(getActivity(),
                    comboDetail.getDishesList());
            mAdapter.add(comboCard);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    private void initGoodsRowCards() {
        WelfareRowCardUtils cardUtils = new WelfareRowCardUtils(getActivity());
        List<SollanorMall.ProductInfo.Pair> summarys = PBConvertUtils.parsePairBytesToPairList(mProduct.summary);
        int size = summarys.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SollanorMall.ProductInfo.Pair pair = summarys.get(i);
                // Pairs with an empty key or an empty value are skipped.
                if (!TextUtils.isEmpty(pair.getKey())
                        && !TextUtils.isEmpty(pair.getVal())) {
                    cardUtils.addRow(pair);
                }
            }
        }
        StringBuffer citys = new StringBuffer();
        // The values 0, 1 and 3 each use one string resource. The value 2 joins the names of the
        // listed cities with a full-width comma and skips ids that AreaUtils cannot resolve. Any
        // other value leaves the text empty before the freight text is appended.
        switch (mProduct.destType) {
        case 0:
            citys.append(getString(R.string.destcity_zone_all));
            break;
        case 1:
            citys.append(getString(R.string.destcity_zone_bsgs));
            break;
        case 2:
            List<Integer> cityIds = PBConvertUtils
                    .integerStringToPbList(mProduct.destCityIds);
            int length = cityIds.size();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    City city = AreaUtils.getCity(cityIds.get(i));
                    if (city == null) continue;
                    if (citys.length() > 0) {
                        citys.append("，");
                    }
                    citys.append(city.bdName);
                }
            }
            break;
        case 3:
            citys.append(getString(R.string.destcity_zone_all1));
            break;
        default:
            break;
        }
        // Freight of 9 gets the free-freight label. Freight of 10 or more is converted and
        // formatted into freight_label.
        if (mProduct.freight < 10) {
            citys.append(getString(R.string.free_freight_label));
        } else {
            citys.append(getString(R.string.freight_label,
                    PriceUtil.convertPrice(mProduct.freight)));
        }
        cardUtils.addRow(
                getString(R.string.welfare_bright_destcity_key),
                citys.toString());
        cardUtils.lastOneAtBottom();
        mAdapter.addAll(cardUtils.measureCards());
    }

    public void scrollToTop() {
        if (mCardList != null) {
            mCardList.getRefreshableView().setSelection(0);
        }
    }

    private GetGoodsCommentListRequest mGoodsCommentListRequest;

    /**
     * Cancels any earlier request so the field tracks only one, then queues a request for this
     * product at the given anchor.
     */
    private void requestComments(int anchor) {
        if (mGoodsCommentListRequest != null) {
            mGoodsCommentListRequest.cancel();
        }
        mGoodsCommentListRequest = new GetGoodsCommentListRequest(
                getActivity(), new WelfareCommentResponseListener());
        mGoodsCommentListRequest.setAnchor(anchor);
        mGoodsCommentListRequest.setProductId(mProduct.goodsId);
        SollaNorApplication.getRequestQueue().add(mGoodsCommentListRequest);
    }

    class WelfareCommentResponseListener implements
            Response.Listener<SollanorMall.SCGetPAppraiseRet> {

        @Override
        public void onResponse(int statusCode, SollanorMall.SCGetPAppraiseRet response) {
            // Status 0 stores the response's anchor and tells onLoadMoreComplete whether the page
            // had appraisals. Any other status reports false and keeps the old anchor.
            if (statusCode == 0) {
                anchor = response.getAnchor();
                mCardList.onLoadMoreComplete(response.getAppraisesCount() > 0);
                if (response.getAppraisesCount() > 0) {
                    loadCommentsSuccess(response.getAppraisesList());
                }
            } else {
                mCardList.onLoadMoreComplete(false);
            }
        }
    }

    private void loadCommentsSuccess(List<SollanorMall.AppraiseProduct> comments) {
        int size = comments.size();
        if (size > 0) {
            // The top gap is added at most once, and only when no picture cards were added.
            if (commentTopGap == null && picCount == 0) {
                commentTopGap = new GapCard(getActivity());
                mAdapter.add(commentTopGap);
            }
            for (int i = 0; i < size; i++) {
                // proType 1 gets comment cards and proType 2 gets combo appraisal cards. Other
                // types add no comment cards but still get the gap cards.
                if (mProduct.proType == 1) {
                    WelfareCommentCard commentCard = new WelfareCommentCard(
                            getActivity(), comments.get(i));
                    mAdapter.add(commentCard);
                } else if (mProduct.proType == 2) {
                    ComboAppraiseCard commentCard = new ComboAppraiseCard(
                            getActivity(), comments.get(i));
                    commentCard.setOnAutoScrollListener(new ComboAppraiseCard.OnAutoScrollListener() {
                        @Override
                        public void onAutoScroll(Card card) {
                            // A list at y 100 with height 800 ends at 900, so a card 300 high
                            // should start at 600. If the card starts at 700, srollLength is -100,
                            // and the list scrolls 100 pixels over 100 ms. A value of 0 or more
                            // means the card already fits.
                            int[] cardLocation = new int[2];
                            card.getCardView().getLocationInWindow(
                                    cardLocation);
                            int[] listLocation = new int[2];
                            mCardList.getLocationInWindow(listLocation);
                            int listbottomLocation = listLocation[1]
                                    + mCardList.getMeasuredHeight();
                            int targetcardTop = listbottomLocation
                                    - card.getCardView().getMeasuredHeight();
                            int srollLength = targetcardTop - cardLocation[1];
                            // scroll up so the whole card is visible above the list bottom
                            if (srollLength < 0) {
                                mCardList.getRefreshableView()
                                        .smoothScrollBy(-srollLength, 100);
                            }
                        }
                    });
                    mAdapter.add(commentCard);
                }
            }
            // The bottom gap is created with the first page. On later pages it is removed and
            // re-added, so it stays after the newest comment cards.
            if (commentBottomGap == null) {
                commentBottomGap = new GapCard(getActivity());
                mAdapter.add(commentBottomGap);
            } else {
                mAdapter.remove(commentBottomGap);
                mAdapter.add(commentBottomGap);
            }
        }
    }
}
