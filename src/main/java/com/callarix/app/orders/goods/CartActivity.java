/*
 * Shows the shopping cart held by the Cart singleton as a list of cards and lets the user settle
 * it. onCreate builds the views and draws the current Cart at once. It then asks the server for
 * the cart and redraws when the reply arrives. Cart change notifications and Weibi updates also
 * redraw the page. The settle button sends a settle request, and its reply either opens order
 * confirmation or shows a toast and reloads the cart. Both requests are kept in fields so that
 * onStop can cancel them.
 */
package com.callarix.app.orders.goods;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.goods.card.CartDividerCard;
import com.callarix.app.orders.goods.card.CartGoodsCard;
import com.callarix.app.orders.goods.card.CartTotalPriceFreightCard;
import com.callarix.app.orders.goods.card.MerchantCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.event.CloseCartPageEvent;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.event.RefreshCartEvent;
import com.callarix.model.shop.Cart;
import com.callarix.model.shop.MerchantGoods;
import com.callarix.model.shop.SmpGoods;
import com.callarix.net.request.shop.GetShoppingCartRequest;
import com.callarix.net.request.shop.SettleAccountsRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;
import com.callarix.util.WeibiUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends BaseActivity implements WeibiUtil.OnWeibiLoaderListener {

    private RelativeLayout mBottomLayout;
    private PullToRefreshCardListView mListView;
    private CardArrayAdapter mAdapter;
    private TextView mTotalView;
    private TextView mWeibiView;
    private TextView mSettleView;
    /**
     * These hold the latest requests sent, kept so cancelRequest can stop them; each send
     * overwrites the previous one, and a request never sent stays null.
     */
    private GetShoppingCartRequest mGetShoppingCartRequest;
    private SettleAccountsRequest mSettleAccountsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        mTitleBar = new TitleBar.Builder(this, BaseActivity.ActionBarStyle.WHITE)
                .leftIcon(R.drawable.ico_back_light)
                .title(R.string.cart)
                .build();

        // This must run before refreshCart, which uses mAdapter and the bottom views assigned
        // here; they are null until then.
        initViewsAndListener();
        // Draws whatever Cart already holds, so the list is filled while the request below is
        // still pending.
        refreshCart();
        sendGetShoppingCartRequest();
        WeibiUtil.getInstance().sendGetWeibiRequest();
        // Paired with unRegister in onDestroy.
        Cart.getInstance().register(onCartChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops both pending requests whenever the page leaves the screen; a null field is skipped
        // by cancelRequest.
        cancelRequest();
    }

    @Override
    protected void onDestroy() {
        // Undoes the Cart and WeibiUtil registrations made at creation, so the singletons stop
        // calling back into a destroyed activity.
        Cart.getInstance().unRegister(onCartChangeListener);
        super.onDestroy();
        WeibiUtil.getInstance().unRegist(this);
    }

    private void cancelRequest() {
        if (mGetShoppingCartRequest != null) {
            mGetShoppingCartRequest.cancel();
        }
        if (mSettleAccountsRequest != null) {
            mSettleAccountsRequest.cancel();
        }
    }

    private void sendGetShoppingCartRequest() {
        // The dialog is closed in onResponse below or by the NetworkErrorEvent handler.
        getLoadingDialog().show();
        mGetShoppingCartRequest = new GetShoppingCartRequest(getApplicationContext(),
                new Response.Listener<SollanorMall.SCGetShoppingCartRet>() {

                    @Override
                    public void onResponse(int errorCode, SollanorMall.SCGetShoppingCartRet t) {
                        getLoadingDialog().cancel();
                        // Redraws from the Cart singleton; neither errorCode nor the reply t is
                        // read here.
                        refreshCart();
                    }
                });
        SollaNorApplication.getRequestQueue().add(mGetShoppingCartRequest);
    }

    private void refreshCart() {
        List<Card> cards = getCards(Cart.getInstance());
        // Turns off per-call notifications so clear and addAll don't each trigger a redraw; the
        // single notifyDataSetChanged below publishes the result.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        if(cards!=null){
            mAdapter.addAll(cards);
        }
        mAdapter.notifyDataSetChanged();
        // A null result from getCards means there are no goods: the list stays empty, and the
        // totals bar is hidden but keeps its space.
        if (cards == null) {
            mBottomLayout.setVisibility(View.INVISIBLE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
            // The price text and the weibi cost are both derived from the same Cart total.
            mTotalView.setText(PriceUtil.convertPrice(Cart.getInstance().getTotalPrice()));
            mWeibiView.setText(getString(R.string.order_payinfo_weibi_cost, WeibiUtil
                    .getInstance().getWeibiCost(Cart.getInstance().getTotalPrice())));
        }
    }

    private void initViewsAndListener() {
        WeibiUtil.getInstance().register(this);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mListView = (PullToRefreshCardListView) findViewById(R.id.list);
        List<Card> cards = new ArrayList<Card>();
        mAdapter = new CardArrayAdapter(getApplicationContext(), cards);
        // Pull-to-refresh is turned off, so the list is refilled only through refreshCart.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mAdapter);
        mTotalView = (TextView) findViewById(R.id.total_price);
        mWeibiView = (TextView) findViewById(R.id.weibi);
        mSettleView = (TextView) findViewById(R.id.settle);
        mSettleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty cart the click does nothing, so no request is sent and no dialog
                // appears.
                if (Cart.getInstance().hasGoods()) {
                    mSettleAccountsRequest = new SettleAccountsRequest(
                            new Response.Listener<SollanorMall.SCSettleAccountsRet>() {

                                @Override
                                public void onResponse(int errorCode, SollanorMall.SCSettleAccountsRet t) {
                                    getLoadingDialog().cancel();
                                    // 0 means success; any other code goes to handleSettleError.
                                    if (errorCode == 0) {
                                        handleSettleSuccess(t);
                                    } else {
                                        handleSettleError(errorCode);
                                    }

                                }
                            }, null);
                    SollaNorApplication.getRequestQueue().add(mSettleAccountsRequest);
                    // Shown after queuing; the response listener above closes it.
                    getLoadingDialog().show();
                }
            }
        });
    }

    private void handleSettleSuccess(SollanorMall.SCSettleAccountsRet t) {
        // Cart is converted from the reply before the checks below read it.
        Cart.convertFromSettleAccounts(t);
        boolean isInventAll = Cart.isInventoryEnough(t);
        // Confirmation opens only when isInventoryEnough holds and the cart count is above zero.
        // For example, enough stock but a count of 0 takes the else branch, which shows the toast
        // and applies the reply through changeCart.
        if (isInventAll && Cart.getInstance().getTotalCount() > 0) {
            ConfirmOrderActivity.Launch(this, t);
        } else {
            PublicUtil.showToast(this, R.string.goods_inventory_not_enough_or_sell_out);
            Cart.changeCart(t);
        }
    }

    private void handleSettleError(int errorCode) {
        // Only these two codes are handled: each shows its own toast and reloads the cart. Any
        // other code just leaves the dialog closed.
        if (errorCode == 301) {
            PublicUtil.showToast(getApplication(), R.string.create_pay_order_product_noexist);
            sendGetShoppingCartRequest();
        } else if (errorCode == 304) {
            PublicUtil.showToast(getApplication(), R.string.create_pay_order_cart_empty);
            sendGetShoppingCartRequest();
        }
    }


    /**
     * Active between the register in onCreate and the unRegister in onDestroy; each Cart change
     * rebuilds the list and the totals.
     */
    private Cart.OnCartChangeListener onCartChangeListener = new Cart.OnCartChangeListener() {

        @Override
        public void onCartChange() {
            refreshCart();
        }
    };

    /**
     * Returns null, not an empty list, when the cart is null or has no goods. Otherwise it returns
     * a leading divider followed by each merchant's cards in order. For example, merchants with 3
     * goods and 1 good give 1 + (1+3+1) + (1+1+1) = 9 cards.
     */
    private List<Card> getCards(Cart cart) {
        List<Card> cards = null;
        if (cart != null && cart.hasGoods()) {
            cards = new ArrayList<Card>();
            CartDividerCard dividerCard = new CartDividerCard(getApplicationContext());
            cards.add(dividerCard);
            for (MerchantGoods mG : cart.merchantGoods) {
                List<Card> goodsCards = getMerchantGoodsCard(mG);
                if (goodsCards != null) {
                    cards.addAll(goodsCards);
                }
            }
        }
        return cards;
    }

    /**
     * For a non-null group this builds a header card, one goods card per SmpGoods, then a card
     * with the group's goods total and freight; a null mGoods yields only the header and total
     * cards. A null mG returns null, which getCards skips.
     */
    private List<Card> getMerchantGoodsCard(MerchantGoods mG) {
        List<Card> merchantGoodsCards = null;
        if (mG != null) {
            merchantGoodsCards = new ArrayList<Card>();
            MerchantCard mCard = new MerchantCard(CartActivity.this, mG.merchant);
            merchantGoodsCards.add(mCard);
            if (mG.mGoods != null) {
                for (SmpGoods smpG : mG.mGoods) {
                    CartGoodsCard goodsCard =
                            new CartGoodsCard(CartActivity.this, mG.merchant.userId, smpG);
                    merchantGoodsCards.add(goodsCard);
                }
            }
            CartTotalPriceFreightCard cartTotalPriceCard = new CartTotalPriceFreightCard(
                    getApplicationContext(), mG.getGoodsTotalPrice(), mG.getFreight());
            merchantGoodsCards.add(cartTotalPriceCard);
        }
        return merchantGoodsCards;
    }

    /**
     * Closes the page when a CloseCartPageEvent is delivered.
     */
    public void onEventMainThread(CloseCartPageEvent event){
        this.finish();
    }

    @Override
    public void onEventMainThread(NetworkErrorEvent event) {
        // Closes the loading dialog that either request may have shown.
        getLoadingDialog().cancel();
    }

    public void onEventMainThread(RefreshCartEvent event) {
        // Re-runs the settle click handler, so the cart is settled again only if it still has
        // goods.
        mSettleView.performClick();
    }

    @Override
    public void onWeibiChange() {
        // The same weibi text as in refreshCart, recomputed from the current Cart total whenever
        // WeibiUtil reports a change.
        mWeibiView.setText(getString(R.string.order_payinfo_weibi_cost, WeibiUtil
                .getInstance().getWeibiCost(Cart.getInstance().getTotalPrice())));
    }
}
