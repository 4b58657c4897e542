/*
 * Binds Goods items into list rows, caching each row's child views in a ViewHolder. getView fills
 * the shared fields and then branches on proType. Type 2 uses the setRestt* helpers and shows the
 * flag image. Every other type uses the setCommon* helpers, where a non-empty residual time hides
 * the inventory line. Rows are recycled, so each branch sets visibility both ways, and state from
 * an earlier item never carries into the next.
 */
package com.callarix.app.welfare;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.model.Goods;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;

public class GoodsListAdapter extends ArrayAdapter<Goods> {
    public GoodsListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available. The layout is inflated once, and
        // its child views are cached in a ViewHolder kept as the row's tag, which later calls read
        // back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.adapter_goods_list, null);
            holder = new ViewHolder();
            holder.imageView = (ActiveImageView) convertView
                    .findViewById(R.id.image);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.inventoryView = (TextView) convertView
                    .findViewById(R.id.inventory);
            holder.agioPriceView = (TextView) convertView
                    .findViewById(R.id.agio_price);
            holder.originalPriceView = (TextView) convertView
                    .findViewById(R.id.original_price);
            holder.resttFlagView = (ImageView) convertView
                    .findViewById(R.id.restt_flag);
            holder.isNewIcon = (ImageView) convertView.findViewById(R.id.isNewIcon);
            holder.lastday = (TextView) convertView
                    .findViewById(R.id.lastday);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Goods goods = getItem(position);
        // The tag is rewritten on every bind, so it names the current position rather than the one
        // the recycled row was built for.
        holder.imageView.setTag("position:" + position);
        holder.imageView.setImageURI(Uri.parse(PublicUtil
                .convertUrl(goods.picUrl)));
        holder.titleView.setText(goods.title);
        // isLastTime records whether getResidualTime returned any text. Otherwise lastday is
        // cleared, so a recycled row drops its old countdown.
        boolean isLastTime = false;
        String lastTime = PublicUtil.getResidualTime(goods.offTime);
        if (!TextUtils.isEmpty(lastTime)) {
            holder.lastday.setText(lastTime);
            isLastTime = true;
        } else {
            holder.lastday.setText("");
        }
        if (goods.proType == 2) {
            setResttGoodsInventory(holder, goods);
            setResttGoodsDesc(holder.descView, goods);
            setResttGoodsPrice(holder, goods);
            holder.resttFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.resttFlagView.setVisibility(View.INVISIBLE);
            //是否限时，显示为剩余多少时间
            if (!isLastTime) {
                // When there is a residual time, the countdown takes the place of the inventory
                // line.
                setCommonGoodsInventory(convertView, holder, goods);
            } else {
                holder.inventoryView.setVisibility(View.INVISIBLE);
            }
            setCommonGoodsDesc(holder, goods);
            setCommonGoodsPrice(holder, goods);
        }
        //今天新上的
        if (PublicUtil.isToday(goods.onTime)) {
            holder.isNewIcon.setVisibility(View.VISIBLE);
        } else {
            holder.isNewIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The original price gets a strikethrough over its whole text, and the agio price is followed
     * by "/人". A non-empty suffix adds "/" and the suffix, so suffix "x" ends the text in "/人/x",
     * with only "x" at 12sp.
     */
    private void setResttGoodsPrice(ViewHolder holder, Goods goods) {
        SpannableString s1 = new SpannableString(
                PriceUtil.convertPrice(goods.originalPrice));
        s1.setSpan(new StrikethroughSpan(), 0, s1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.originalPriceView.setText(s1);
        holder.agioPriceView.setText(
                PriceUtil.convertPrice(goods.agioPrice) + "/人");
        String unit = goods.suffix;
        if (!TextUtils.isEmpty(unit)) {

            holder.agioPriceView.append("/");
            SpannableString unitSpan = new SpannableString(unit);
            // AbsoluteSizeSpan(int) takes pixels, so 12sp is converted with the view's display
            // metrics; at a scaled density of 2.0 this gives 24.
            int dim = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 12, holder.agioPriceView
                            .getResources().getDisplayMetrics());
            unitSpan.setSpan(
                    new AbsoluteSizeSpan(dim), 0, unit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.agioPriceView.append(unitSpan);
        }
    }

    /**
     * The text comes from getResttDesc rather than goods.desc. An empty result uses GONE, so the
     * view takes no space.
     */
    private void setResttGoodsDesc(TextView descView, Goods goods) {
        String desc = PublicUtil.getResttDesc(getContext(), goods);
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
    }

    private void setResttGoodsInventory(ViewHolder holder, Goods goods) {
        holder.inventoryView.setVisibility(View.INVISIBLE);
    }

    /**
     * This is the same struck-through original price as the type-2 path, but the agio price has no
     * per-person or suffix text.
     */
    private void setCommonGoodsPrice(ViewHolder holder, Goods goods) {
        SpannableString s1 = new SpannableString(
                PriceUtil.convertPrice(goods.originalPrice));
        s1.setSpan(new StrikethroughSpan(), 0, s1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.originalPriceView.setText(s1);
        holder.agioPriceView.setText(PriceUtil.convertPrice(goods.agioPrice));
    }

    private void setCommonGoodsDesc(ViewHolder holder, Goods goods) {
        if (TextUtils.isEmpty(goods.desc)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(goods.desc);
        }
    }

    /**
     * Inventory of 0 or below gives the sold-out text; any other value gives "剩余 N 份". Only
     * inventory of 10 or less is shown, and it is colored. Inventory 3 shows "剩余 3 份" in
     * agio_price_color, -1 shows the sold-out text, and 25 leaves the view invisible, keeping its
     * space.
     */
    private void setCommonGoodsInventory(View convertView, ViewHolder holder,
            Goods goods) {
        SpannableString s;
        if (goods.inventory <= 0) {
            s = new SpannableString("已售完");
        } else {
            s = new SpannableString("剩余 " + goods.inventory + " 份");
        }
        if (goods.inventory <= 10) {
            s.setSpan(new ForegroundColorSpan(convertView.getContext()
                            .getResources().getColor(R.color.agio_price_color)), 0,
                    s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (goods.inventory <= 10) {
            holder.inventoryView.setVisibility(View.VISIBLE);
            holder.inventoryView.setText(s);
        } else {
            holder.inventoryView.setVisibility(View.INVISIBLE);
        }
    }

    static class ViewHolder {
        ActiveImageView imageView;
        TextView titleView;
        TextView descView;
        TextView inventoryView;
        TextView agioPriceView;
        TextView originalPriceView;
        ImageView resttFlagView;
        ImageView isNewIcon;//今天新上的
        TextView lastday;
    }
}
