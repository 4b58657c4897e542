/*
 * Binds SmpRestt items to recycled restaurant rows. A star level above zero controls whether the
 * rating, glance count and average expense are shown. Tapping a row bumps the glance count on
 * screen, asks ResttAggInfoUtils to update it, then opens the restaurant detail with a slide-in
 * transition. Each bind hides and empties the favorable list and the divider and sets a fixed
 * bottom padding.
 */
package com.callarix.app.search.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.widget.CustomRatingBar;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.app.widget.listview.LinearListView;
import com.callarix.model.restaurant.ResttAggInfoUtils;
import com.callarix.pb.SollanorProto.SmpRestt;
import com.callarix.util.PublicUtil;

public class ResttResultAdapter extends ArrayAdapter<SmpRestt> {
    /**
     * Holds 10dp converted to pixels once in the constructor. It is used doubled as the row's
     * bottom padding.
     */
    private int dp_10;
    private FragmentActivity mContext;
    private Resources mResources;

    public ResttResultAdapter(FragmentActivity context) {
        super(context, 0);
        this.mContext = context;
        this.mResources = context.getResources();
        // The value is scaled by screen density and truncated by the int cast; for example,
        // density 2.0 gives 20px.
        dp_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mResources.getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_restaurant_info_list, null);
            holder = new ViewHolder();
            holder.resttLogo = (ActiveImageView) convertView.findViewById(R.id.restt_logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.ratingbar = (CustomRatingBar) convertView.findViewById(R.id.ratingbar);
            holder.glanceCount = (TextView) convertView.findViewById(R.id.glanceCount);
            holder.avgExpense = (TextView) convertView.findViewById(R.id.restt_avgExpense);
            holder.line = (ImageView) convertView.findViewById(R.id.line);
            // The software layer is set only when the row is first inflated, and recycled rows
            // keep it.
            holder.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.favorableList = (LinearListView) convertView.findViewById(R.id.dianping_favorable_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bindView resets the visibility of every optional view, so nothing from a previous item
        // survives recycling.
        bindView(holder, convertView, position);

        return convertView;
    }

    private void bindView(final ViewHolder holder, View view, int position) {
        final SmpRestt smpRestt = getItem(position);

        holder.resttLogo.setTag("position:" + position);
        holder.resttLogo.setImageURI(Uri.parse(PublicUtil.convertUrl(smpRestt.getFirstPicUrl())));

        if (!TextUtils.isEmpty(smpRestt.getTitle())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(smpRestt.getTitle());
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // A star level of 0 hides the rating, glance count and expense together. The expense
        // appears only when both stars and expense are above 0.
        if (smpRestt.getStarlevel() > 0) {
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(smpRestt.getStarlevel());
            if (smpRestt.getAvgexpense() > 0) {
                holder.avgExpense.setVisibility(View.VISIBLE);
                holder.avgExpense.setText(mResources.getString(R.string.restt_avgExpense, smpRestt.getAvgexpense()));
            } else {
                holder.avgExpense.setVisibility(View.GONE);
            }
            holder.glanceCount.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the int into text; setText(int) would treat
            // it as a resource id.
            holder.glanceCount.setText(smpRestt.getGlanceCount() + "");
        } else {
            //没有星级就是0，不显示
            holder.ratingbar.setVisibility(View.GONE);
            holder.glanceCount.setVisibility(View.GONE);
            holder.avgExpense.setVisibility(View.GONE);
        }
        setDesc(holder.desc, smpRestt);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the displayed text changes here. The next bind reads getGlanceCount()
                // again.
                holder.glanceCount.setText(String.valueOf(smpRestt.getGlanceCount() + 1));

                ResttAggInfoUtils.updateRestaurantGlanceCount(smpRestt.getResttid());

                RestaurantDetailActivity.launch(mContext, smpRestt.getResttid(), 0);
                // Called right after launch so the custom enter and exit animations apply to this
                // transition.
                mContext.overridePendingTransition(R.anim.activity_enter_push_fromright, R.anim.activity_exit_push_fromright);
            }
        });
        // Runs on every bind, so the list is always empty and hidden, and the bottom padding is
        // always 2 × dp_10.
        holder.favorableList.setVisibility(View.GONE);
        holder.favorableList.removeAllViews();

        holder.line.setVisibility(View.GONE);
        view.setPadding(0, 0, 0, dp_10 * 2);
    }

    private void setDesc(TextView desc, SmpRestt smpRestt) {
        String descStr = PublicUtil.getResttDesc(mContext, smpRestt);
        if (TextUtils.isEmpty(descStr)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(descStr);
        }
    }

    static class ViewHolder {
        ActiveImageView resttLogo;
        TextView title;
        TextView desc;
        TextView avgExpense;
        CustomRatingBar ratingbar;
        TextView glanceCount;// 浏览数
        ImageView line;
        LinearListView favorableList;
    }
}
