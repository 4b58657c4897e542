/*
 * Lets the user write reviews for the goods of one merchant order, identified by the order id
 * passed in the launch intent. It fetches the order's appraisal state, converts it to
 * MerchantGoods, and rebuilds a card list: a divider, the merchant card, then the goods with
 * unreviewed ones first. Each unreviewed item gets a NotAppraiseCard, which is also kept in
 * mNotAppraiseCards. The submit button collects the non-null appraisals from those cards and posts
 * them. On success the matching goods get the appraisal attached locally and the list is rebuilt,
 * and the bottom bar hides once nothing is left to review.
 */
package com.callarix.app.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.goods.card.CartDividerCard;
import com.callarix.app.orders.goods.card.MerchantCard;
import com.callarix.app.orders.goods.card.commentorder.HasAppraisedCard;
import com.callarix.app.orders.goods.card.commentorder.NotAppraiseCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.listview.CardListView;
import com.callarix.config.Constants;
import com.callarix.event.InputAppraiseEvent;
import com.callarix.model.shop.Appraise;
import com.callarix.model.shop.MerchantGoods;
import com.callarix.model.shop.SmpGoods;
import com.callarix.net.request.shop.GetOrderAppraiseRequest;
import com.callarix.net.request.shop.PostAppraiseRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 评论美食
 */
public class AppraiseOrderActivity extends BaseActivity {

    private CardListView mListView;
    private CardArrayAdapter mAdapter;

    private List<NotAppraiseCard> mNotAppraiseCards;

    private RelativeLayout mBottomLayout;
    private TextView mPostCommentView;

    private MerchantGoods mMerchantGoods;
    private String mOrderId;
    /**
     * Intent key written by startAppraiseOrderActivity and read back in onCreate.
     */
    private static final String EXTRA_ORDERID="order_id";

    /**
     * Puts goods without an appraisal before goods with one and treats two of the same kind as
     * equal: unreviewed vs reviewed gives -1, reviewed vs unreviewed gives 1. Collections.sort is
     * stable, so each group keeps its server order.
     */
    Comparator<SmpGoods> goodsComparator = new Comparator<SmpGoods>() {
        @Override
        public int compare(SmpGoods lhs, SmpGoods rhs) {
            if(!lhs.hasAppraise())
                return rhs.hasAppraise() ? -1 : 0;
            else{
                if(!rhs.hasAppraise())
                    return 1;
                else
                    return 0;
            }
        }
    };

    public static void startAppraiseOrderActivity(Activity activity,String orderId) {
        Intent intent = new Intent(activity, AppraiseOrderActivity.class);
        intent.putExtra(EXTRA_ORDERID,orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise_order);

        mTitleBar = new TitleBar.Builder(this, BaseActivity.ActionBarStyle.WHITE)
                .leftIcon(R.drawable.ico_back_light)
                .title(R.string.comment_order).build();
        mListView = (CardListView) findViewById(R.id.list);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mPostCommentView = (TextView) findViewById(R.id.post_comment);
        List<Card> cards = new ArrayList<Card>();
        mAdapter = new CardArrayAdapter(getApplicationContext(), cards);
        mListView.setAdapter(mAdapter);

        mOrderId = getIntent().getStringExtra(EXTRA_ORDERID);
        // An empty or null id sends nothing, and the list stays empty.
        sendGetOrderAppraiseRequest(mOrderId);

        initListener();
    }

    /** 键盘弹出时，让当前编辑框重新获得焦点 */
    /* 当前编辑的那条textview的唯一id */
    private long edittableGoodsId;

    /**
     * Keeps focus on the EditText whose goods id was last requested, because relayout while the
     * keyboard opens can move the focus away.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Log.d(TAG, "onGlobalLayout");
            // Example: on a 1920 px screen, a visible frame of 1200 px gives 0.625, below 0.8, so
            // the keyboard is taken as open.
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // 获取屏幕的可显示高度
            int height = r.bottom - r.top;
            // 键盘弹出时候屏幕可显示高度低于原高度80%
            if ((float)height / Constants.ScreenHeight < 0.8) {
                // The lookup needs the card's EditText tag to equal the boxed goods id stored in
                // edittableGoodsId.
                EditText editText = (EditText) mListView.findViewWithTag(edittableGoodsId);
                if (editText != null) {
                    editText.requestFocus();
                    editText.setCursorVisible(true);
                    // Puts the cursor after any text already typed.
                    editText.setSelection(editText.getText().length());
                }
            }
        }
    };

    private void initListener() {
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        /** 提交评论 */
        mPostCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an order has loaded with at least one unreviewed item.
                if (mNotAppraiseCards == null || mNotAppraiseCards.size() == 0) {
                    return;
                }
                List<SollanorMall.AppraiseProduct> appraises = new ArrayList<SollanorMall.AppraiseProduct>();
                for (NotAppraiseCard card : mNotAppraiseCards) {
                    SollanorMall.AppraiseProduct appraise = card.getAppraise();
                    // Cards that return null are left out of the submission.
                    if (appraise != null) {
                        appraises.add(appraise);
                    }
                }
                if (appraises.size() > 0) {
                    sendPostAppraiseRequest(mOrderId, appraises);
                } else {
                    // Nothing was collected from any card, so a hint is shown and no request is
                    // sent.
                    PublicUtil.showToast(getApplicationContext(), R.string.order_detail_appraise_no_input);
                }
            }
        });
    }

    /**
     * 设置焦点，弹出键盘
     */
    public void onEventMainThread(final InputAppraiseEvent event) {
        // The id is stored even when no matching view is found yet, so the layout listener can
        // focus it once it appears.
        EditText editText = (EditText)mListView.findViewWithTag(event.goodsId);
        edittableGoodsId = event.goodsId;
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(editText, 0); // 显示

        }
    }

    /**
     * 提交评论
     */
    private void sendPostAppraiseRequest(String orderId, final List<SollanorMall.AppraiseProduct> appraises) {
        PostAppraiseRequest request = new PostAppraiseRequest(
                new Response.Listener<Object>() {

                    @Override
                    public void onResponse(int code, Object data) {
                        // On a non-zero code the goods are left unchanged, and the typed text
                        // stays on screen.
                        if (code != 0) {
                            return;
                        }
                        // Matches each still-unreviewed good to a submitted appraisal by product
                        // id and attaches the converted Appraise. The rebuild then moves that good
                        // into the reviewed group.
                        for (SmpGoods good : mMerchantGoods.mGoods) {
                            if (!good.hasAppraise()) {
                                for (SollanorMall.AppraiseProduct appreaise : appraises) {
                                    if (good.goodsId == appreaise.getProId()) {
                                        Appraise appraise = Appraise.convertFromPb(appreaise);
                                        good.appraise = appraise;
                                    }
                                }
                            }
                        }
                        refresh();
                    }
                });
        request.setOrderId(orderId).setAppraises(appraises);
        SollaNorApplication.getRequestQueue().add(request);
    }

    /** 拉取订单评价详情 */
    private void sendGetOrderAppraiseRequest(String orderId) {
        if(!TextUtils.isEmpty(orderId)) {
            GetOrderAppraiseRequest request = new GetOrderAppraiseRequest(
                    new Response.Listener<SollanorMall.SCGetOrderPAppraiseRet>() {
                        @Override
                        public void onResponse(int code, SollanorMall.SCGetOrderPAppraiseRet data) {
                            // The dialog is dismissed for every code; on failure mMerchantGoods
                            // stays unset and the list stays empty.
                            getLoadingDialog().cancel();
                            if (code == 0) {
                                SollanorMall.MerchantOrder childOrder = data.getChildOrder();
                                mMerchantGoods = MerchantGoods.convertFromPb(childOrder);
                                refresh();
                            }
                        }
                    });
            request.setOrderId(orderId);
            SollaNorApplication.getRequestQueue().add(request);
            // Shown only when a request was actually queued.
            getLoadingDialog().show();
        }
    }

    /* 刷新列表 */
    private void refresh() {
        // Turning off auto-notify stops clear and addAll from each refreshing the list; the single
        // notifyDataSetChanged below does it once.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        List<Card> cards = getCards(mMerchantGoods);
        if (cards != null) {
            mAdapter.addAll(cards);
        }
        mAdapter.notifyDataSetChanged();
        // noAppraiseGoodsCount is only valid after getCards has run, so this check must follow it.
        // A count of 0, including the no-goods case, hides the submit bar.
        if (noAppraiseGoodsCount == 0) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Number of unreviewed goods in the last getCards pass.
     */
    private int noAppraiseGoodsCount = 0;

    /** 获取card
     * 1、把已评论的和未评论的美食分开
     * 2、未评论的放到集合中
     * */
    private List<Card> getCards(MerchantGoods merchantGoods) {
        List<Card> cards = null;
        // Reset before counting, so with no goods the method returns null and the count stays 0.
        noAppraiseGoodsCount = 0;
        if (merchantGoods != null && merchantGoods.hasGoods()) {
            /** 商品列表排序（未评论在前，已评论在后） */
            Collections.sort(mMerchantGoods.mGoods, goodsComparator);

            // The sort above works in place on mMerchantGoods.mGoods, which is the same list
            // passed in by both callers here.
            cards = new ArrayList<Card>();
            // A fresh list on each rebuild, so submit reads only the cards currently shown.
            mNotAppraiseCards = new ArrayList<NotAppraiseCard>();
            CartDividerCard divier = new CartDividerCard(getApplicationContext());
            cards.add(divier);
            MerchantCard merchantCard = new MerchantCard(this, merchantGoods.merchant);
            cards.add(merchantCard);
            for (SmpGoods good : merchantGoods.mGoods) {
                if (good.hasAppraise()) {
                    HasAppraisedCard hasAppraisedCard = new HasAppraisedCard(getApplicationContext(), good);
                    cards.add(hasAppraisedCard);
                } else {
                    noAppraiseGoodsCount ++;
                    NotAppraiseCard notAppraiseCard = new NotAppraiseCard(this, good);
                    cards.add(notAppraiseCard);
                    mNotAppraiseCards.add(notAppraiseCard);
                }
            }
        }
        return cards;
    }

    @Override
    public void onLeftActionClick() {
        // Hides the keyboard before the base class handles the back action.
        InputMethodUtils.hideInputMethod(getApplicationContext(), mPostCommentView);
        super.onLeftActionClick();
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same keyboard-hiding path as the title bar's
        // back icon.
        onLeftActionClick();
    }

}
