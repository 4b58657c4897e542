/*
 * Shows an order item awaiting review and collects the user's rating and comment for it. The card
 * owns the input state, not the view: mEvaluateType and mComment survive view reuse, and each bind
 * restores them into whatever view the card receives. Tapping one of four rating layouts sets the
 * type and moves the selected highlight, and a TextWatcher copies every edit into mComment.
 * getAppraise later turns that state into a protobuf AppraiseProduct, or null when nothing was
 * entered.
 */
package com.callarix.app.orders.goods.card.commentorder;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.shop.SmpGoods;
import com.callarix.pb.SollanorMall;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * @Title: NotAppraiseCard.java
 * @Description: 需要评价的item
 */
public class NotAppraiseCard extends Card implements View.OnClickListener {

    private SmpGoods mGoods;
    /**
     * Holder of the view last bound; onClick uses it to update the selection.
     */
    private ViewHolder mHolder;

    /**
     * Latest comment text, kept in step by mCommentWatcher and restored into the EditText on each
     * bind.
     */
    private String mComment = "";

    /**
     * Chosen rating, -1 while none is chosen; the other values follow the mapping noted at
     * setSelectedStatus.
     */
    private int mEvaluateType = -1;

    /**
     * The layout currently shown as selected, kept so the next choice can deselect it.
     */
    private View mSelectedView;

    public NotAppraiseCard(Activity context, SmpGoods goods) {
        super(context, R.layout.card_not_appraise);
        mGoods = goods;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        mHolder = (ViewHolder) view.getTag();

        if (mHolder == null) {
            mHolder = setViewHolder(view);

        }
        // bindValue must run before initListener: it detaches the previous watcher and sets the
        // comment text while no watcher of this card is attached yet.
        bindValue(mHolder, mGoods);
        initListener(mHolder);
        // Any touch on the card root hides the soft keyboard; returning false lets the touch
        // continue to normal handling.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodUtils.hideInputMethod(getContext(), v);
                return false;
            }
        });
    }

    private void bindValue(ViewHolder holder, SmpGoods goods) {
        if (holder != null && goods != null) {
            if (!TextUtils.isEmpty(goods.picUrl)) {
                holder.imageView.setImageURI(Uri.parse(PublicUtil.convertUrl(goods.picUrl)));
            } else {
                holder.imageView.setImageURI((Uri) null);
            }
            holder.nameView.setText(goods.title);
            holder.agioPriceView.setText(PriceUtil.convertPrice(goods.agioPrice));
            holder.originalPriceView.setText(PriceUtil.convertPrice(goods.originalPrice));
            
            // All four layouts are cleared and mSelectedView is forgotten first, because a reused
            // view may still show another card's rating; then this card's own rating, if any, is
            // selected again.
            resetStatus(holder);
            mSelectedView = null;
            setSelectedStatus(holder, mEvaluateType);

            holder.commentView.setTag(goods.goodsId);
            // Detaches the watcher that the previous bind stored under tag_container, possibly
            // another card's, so the setText below doesn't write this card's comment into that
            // card's mComment.
            holder.commentView.removeTextChangedListener((TextWatcher) holder.commentView.getTag(R.id.tag_container));

            holder.commentView.setText(mComment);
        }
    }

    private void initListener(ViewHolder holder) {
        if (holder != null) {

            holder.poorLayout.setOnClickListener(this);
            holder.okLayout.setOnClickListener(this);
            holder.niceLayout.setOnClickListener(this);
            holder.bestLayout.setOnClickListener(this);

            // The watcher is also saved under tag_container so the next bind of this view can find
            // and remove it.
            holder.commentView.addTextChangedListener(mCommentWatcher);
            holder.commentView.setTag(R.id.tag_container, mCommentWatcher);

        }
    }

    /** 重置状态 */
    private void resetStatus(ViewHolder holder) {

        if (holder != null) {

            holder.poorLayout.setSelected(false);
            holder.okLayout.setSelected(false);
            holder.niceLayout.setSelected(false);
            holder.bestLayout.setSelected(false);
        }
    }

    // 1: nice, 2: general, 3: poor, 4: best
    private void setSelectedStatus(ViewHolder holder, int evaluateType) {
        if (holder != null) {
            switch (evaluateType) {
                case 1:
                    setSelected(holder.niceLayout);
                    break;
                case 2:
                    setSelected(holder.okLayout);
                    break;
                case 3:
                    setSelected(holder.poorLayout);
                    break;
                case 4:
                    setSelected(holder.bestLayout);
                    break;
            }
        }
    }

    /**
     * Keeps at most one layout marked by this method: the previous one is deselected before the
     * new one is selected.
     */
    private void setSelected(View view) {

        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
        }
        view.setSelected(true);
        mSelectedView = view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the four rating layouts change nothing.
        switch (v.getId()) {
            case R.id.poor_layout:
                mEvaluateType = 3;
                setSelectedStatus(mHolder, mEvaluateType);
                break;
            case R.id.nice_layout:
                mEvaluateType = 1;
                setSelectedStatus(mHolder, mEvaluateType);
                break;
            case R.id.best_layout:
                mEvaluateType = 4;
                setSelectedStatus(mHolder, mEvaluateType);
                break;
            case R.id.ok_layout:
                mEvaluateType = 2;
                setSelectedStatus(mHolder, mEvaluateType);
                break;
            default:
                break;
        }
    }

    private TextWatcher mCommentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the final text is kept, because each edit replaces mComment with the whole
            // current contents.
            mComment = s.toString();
        }
    };

    public SollanorMall.AppraiseProduct getAppraise() {
        SollanorMall.AppraiseProduct appraise;
        String comment = mComment;
        int avalauteType = mEvaluateType;

        // No rating and an empty comment mean nothing was entered, so null is returned.
        if (TextUtils.isEmpty(comment) && avalauteType == -1) {
            appraise = null;
        } else {

            // A comment without a rating defaults to type 1, so comment "ok" with no choice gives
            // evaluate 1. A rating with an empty comment still produces a result, with empty
            // comment text.
            if (avalauteType == -1) {
                avalauteType = 1;
            }

            // The timestamp is whole seconds taken from the current milliseconds, and the product
            // id comes from the goods.
            appraise = SollanorMall.AppraiseProduct.newBuilder().setCommentText(comment).setEvaluate(avalauteType)
                    .setProId(mGoods.goodsId).setTimestamp(System.currentTimeMillis() / 1000).build();
        }

        return appraise;
    }

    /**
     * Looks up each child view once, strikes through the original price, and stores the holder as
     * the root view's tag so reused views skip the lookups.
     */
    private ViewHolder setViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.imageView = (SimpleDraweeView) view.findViewById(R.id.image);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.agioPriceView = (TextView) view.findViewById(R.id.agio_price);
        holder.originalPriceView = (TextView) view.findViewById(R.id.original_price);
        holder.originalPriceView.setPaintFlags(holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.commentView = (EditText) view.findViewById(R.id.editText);
        holder.poorLayout = (LinearLayout) view.findViewById(R.id.poor_layout);
        holder.okLayout = (LinearLayout) view.findViewById(R.id.ok_layout);
        holder.niceLayout = (LinearLayout) view.findViewById(R.id.nice_layout);
        holder.bestLayout = (LinearLayout) view.findViewById(R.id.best_layout);
        view.setTag(holder);
        return holder;
    }

    class ViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
        TextView agioPriceView;
        TextView originalPriceView;
        EditText commentView;
        LinearLayout poorLayout;
        LinearLayout okLayout;
        LinearLayout niceLayout;
        LinearLayout bestLayout;
    }


}
