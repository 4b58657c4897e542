/*
 * Shows one cart item as a card. It binds the goods picture, name and prices, keeps the quantity
 * within stock, and sends cart change requests. Views are looked up in setupInnerViewElements and
 * kept in fields, so setCount and changeCountBtnState depend on that setup having run first.
 * Minus, plus and delete taps each queue a network request on the application request queue, and
 * delete does so only after confirmation in an alert dialog. Tapping the picture opens the goods
 * detail screen.
 */
package com.callarix.app.orders.goods.card;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.welfare.WelfareDetailActivity;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.model.shop.SmpGoods;
import com.callarix.net.request.shop.ChangeShoppingCartCountRequest;
import com.callarix.net.request.shop.ChangeShoppingCartRequest;
import com.callarix.report.ReportStatTool;
import com.callarix.util.PriceUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * @Title: CartGoodsCard.java
 * @Description: 商品信息
 */
public class CartGoodsCard extends Card {

    /**
     * The item shown by this card. setCount writes a clamped count back into this same object, so
     * the caller's instance changes too.
     */
    private SmpGoods goods;

    /**
     * Merchant id sent with both the count change request and the delete request.
     */
    private long merchantId;

    private TextView mInventoryView;

    private ImageView minusView;

    private ImageView addView;

    private TextView mCountView;

    public CartGoodsCard(Activity context, long merchantId, SmpGoods brief) {
        super(context, R.layout.card_cart_goods);
        this.goods = brief;
        this.merchantId = merchantId;
    }

    /***
     * Using a custom layout, make sure to call the super to setup the header
     * and inner layouts correctly
     ******/
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        initViewsAndData(view);
    }

    private void initViewsAndData(View view) {
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView agioPriceView = (TextView) view.findViewById(R.id.agio_price);
        TextView originalPriceView = (TextView) view.findViewById(R.id.original_price);
        // Adds strike-through to the original price while keeping the view's existing paint flags.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mInventoryView = (TextView) view.findViewById(R.id.inventory);
        minusView = (ImageView) view.findViewById(R.id.minus);
        addView = (ImageView) view.findViewById(R.id.add);
        mCountView = (TextView) view.findViewById(R.id.count);
        ImageView deleteView = (ImageView) view.findViewById(R.id.delete);

        if (goods != null && goods.picUrl != null) {
            imageView.setImageURI(Uri.parse(goods.picUrl));
        }
        nameView.setText(goods.title);
        agioPriceView.setText(PriceUtil.convertPrice(goods.agioPrice));
        originalPriceView.setText(PriceUtil.convertPrice(goods.originalPrice));
        // setCount must run after the view fields above are assigned, since it writes to
        // mCountView and mInventoryView.
        setCount();
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus does nothing at a count of 1, so the quantity can't drop below one here;
                // removal goes through the delete button instead.
                if (goods.count > 1) {
                    sendChangeCountRequest(goods.count - 1);
                    changeCountBtnState();
                }
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus is ignored once the count reaches the inventory; with inventory 5 and count
                // 5 no request is sent.
                if (goods.count < goods.inventory) {
                    sendChangeCountRequest(goods.count + 1);
                    changeCountBtnState();
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal request is built and queued only inside the dialog listener
                // registered here, not on the tap itself, and the listener is set before the
                // dialog is shown.
                DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

                    @Override
                    public void onClick() {
                        ReportStatTool.getInstance(mContext).addReportStat(33);
                        ChangeShoppingCartRequest Request = new ChangeShoppingCartRequest(getContext());
                        // option 2: remove the goods from the cart
                        Request.setGoodsId(goods.goodsId).setMerchantId(merchantId)
                                .setOption(2);
                        SollaNorApplication.getRequestQueue().add(Request);
                    }
                });

                DialogUtil.showAlertDialog(getContext(), R.string.delete_goods_confirm, R.string.cancel, R.string.delete);

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WelfareDetailActivity.launch((Activity) getContext(), goods.goodsId);
            }
        });
    }

    /**
     * 改变按钮状态
     */
    private void changeCountBtnState() {
        // Minus is enabled only above 1 and plus only below inventory; for count 1 and inventory
        // 3, minus is disabled and plus is enabled.
        if (goods.count > 1) {
            minusView.setEnabled(true);
        } else {
            minusView.setEnabled(false);
        }

        if (goods.count < goods.inventory) {
            addView.setEnabled(true);
        } else {
            addView.setEnabled(false);
        }
    }

    /**
     * 修改商品数量
     * @param count
     */
    private void sendChangeCountRequest(int count) {
        // Sends the target quantity itself, not a change amount; pressing plus at count 3 sends 4.
        ChangeShoppingCartCountRequest request = new ChangeShoppingCartCountRequest(getContext(), null);
        request.setCount(count).setGoodsId(goods.goodsId).setMerchantId(merchantId);
        SollaNorApplication.getRequestQueue().add(request);
    }

    private void setCount() {
        int count = goods.count;
        // Clamps the count to stock: count 7 with inventory 5 becomes 5, and with inventory 0 the
        // count becomes 0.
        if (count > goods.inventory) {
            count = goods.inventory;
        }
        // Written back so later clicks and getInventoryStr see the clamped value.
        goods.count = count;

        mCountView.setText("" + count);
        String inventoryStr = getInventoryStr(goods);
        mInventoryView.setText(inventoryStr);
        mInventoryView.setGravity(Gravity.CENTER_VERTICAL);
        changeCountBtnState();

    }

    /**
     * Returns the sold-out text when inventory is zero or negative, a low-stock tip when inventory
     * minus count is 3 or less, and an empty string otherwise. For inventory 5 and count 3 the tip
     * is built with 2; for inventory 10 and count 2 the result is empty.
     */
    private String getInventoryStr(SmpGoods model) {
        String tip = "";
        if (model.inventory <= 0) {
            tip = getContext().getString(R.string.goods_sell_out);
        } else {
            int inventory = model.inventory - model.count;
            if (inventory <= 3) {
                tip = getContext().getString(R.string.goods_inventory_tip, "" + inventory);
            }

        }

        return tip;
    }

}
