/*
 * Shows an order item that already has a review: its picture, name and both prices, plus the
 * rating images, comment and date when a review exists. Looked-up views are cached in a ViewHolder
 * stored as the root view's tag, so a reused view skips the findViewById calls. Each bind writes
 * the goods fields again, and the rating images are chosen from the review's evaluate type.
 */
package com.callarix.app.orders.goods.card.commentorder;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.shop.SmpGoods;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * @Title: HasAppraisedCard.java
 * @Description: 已经过评价的item
 */
public class HasAppraisedCard extends Card {

    private SmpGoods mGoods;

    public HasAppraisedCard(Context context, SmpGoods goods) {
        super(context, R.layout.card_has_appraised);
        mGoods = goods;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        // A tag that is already set means this view was bound before, by this card or another one,
        // so its holder can be reused.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = setViewHolder(view);
        }

        bindValue(holder, mGoods);
    }

    private void bindValue(ViewHolder holder, SmpGoods goods) {
        if (holder != null && goods != null) {
            if (!TextUtils.isEmpty(goods.picUrl)) {
                holder.imageView.setImageURI(Uri.parse(PublicUtil.convertUrl(goods.picUrl)), holder.imageView);
            } else {
                // An empty URL clears the image with a null URI, so a reused view doesn't keep the
                // previous item's picture.
                holder.imageView.setImageURI(null, holder.imageView);
            }
            holder.nameView.setText(goods.title);
            holder.agioPriceView.setText(PriceUtil.convertPrice(goods.agioPrice));
            holder.originalPriceView.setText(PriceUtil.convertPrice(goods.originalPrice));
            // The rating icon is always marked selected on this card.
            holder.evaluateView.setSelected(true);

            if (goods.hasAppraise()) {
                setEvaluateType(holder, goods.appraise.evaluateType);
                holder.commentView.setText(goods.appraise.comment);
                // The timestamp is treated as seconds; multiplying by 1000L converts it to
                // milliseconds in long arithmetic, so 1,500,000,000 becomes 1,500,000,000,000
                // without int overflow.
                holder.timeView.setText(PublicUtil.getYMDDate(goods.appraise.timestamp * 1000L));
            }
        }
    }

    private void setEvaluateType(ViewHolder holder, int evaluateType) {
        if (holder != null) {
            // Zero means no match: an evaluate type outside 1 to 4 leaves both images as they
            // were, because the zero checks below skip the updates.
            int evaluateRes = 0;
            int evaluateTip = 0;
            // 1: nice, 2: general, 3: poor, 4: best
            switch (evaluateType) {
                case 1:
                    evaluateRes = R.drawable.edit_tag_icon_nice;
                    evaluateTip = R.drawable.welfare_goods_comment_level_nice;
                    break;
                case 2:
                    evaluateRes = R.drawable.edit_tag_icon_general;
                    evaluateTip = R.drawable.welfare_goods_comment_level_general;
                    break;
                case 3:
                    evaluateRes = R.drawable.edit_tag_icon_poor;
                    evaluateTip = R.drawable.welfare_goods_comment_level_poor;
                    break;
                case 4:
                    evaluateRes = R.drawable.edit_tag_icon_best;
                    evaluateTip = R.drawable.welfare_goods_comment_level_best;
                    break;

                default:
                    break;
            }

            if (evaluateRes != 0) {
                holder.evaluateView.setImageResource(evaluateRes);
            }
            if (evaluateTip != 0) {
                holder.evaluateTipVIew.setImageResource(evaluateTip);
            }

        }
    }

    /**
     * Looks up every child view once, adds strike-through to the original price, and stores the
     * holder as the view's tag for later binds.
     */
    private ViewHolder setViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.imageView = (SimpleDraweeView) view.findViewById(R.id.image);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.agioPriceView = (TextView) view.findViewById(R.id.agio_price);
        holder.originalPriceView = (TextView) view.findViewById(R.id.original_price);
        holder.originalPriceView.setPaintFlags(holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.evaluateView = (ImageView) view.findViewById(R.id.evaluate);
        holder.evaluateTipVIew = (ImageView) view.findViewById(R.id.evaluate_tip);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.commentView = (TextView) view.findViewById(R.id.comment);
        view.setTag(holder);
        return holder;
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to the enclosing card.
     */
    class ViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
        TextView agioPriceView;
        TextView originalPriceView;
        ImageView evaluateView;
        ImageView evaluateTipVIew;
        TextView timeView;
        TextView commentView;
    }
}
