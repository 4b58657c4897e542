/*
 * Lists cities by display name, giving the first row an extra 10 dp of top padding. Rows for which
 * supportJump is true show a right arrow as a trailing drawable. Callers can also call supportJump
 * directly to decide whether a tapped row leads further.
 */
package com.callarix.app.post.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.City;
import com.callarix.util.AreaUtils;
import com.callarix.util.PublicUtil;

import java.util.List;

public class SelectCityAdapter extends ArrayAdapter<City> {

    private LayoutInflater mInflater;
    /**
     * Ten dp converted to pixels once at construction, then reused for every row-0 padding.
     */
    private final int dp_10;

    public SelectCityAdapter(Context context, List<City> cities) {
        super(context, R.layout.adapter_select_city_item, cities);
        mInflater = LayoutInflater.from(context);
        dp_10 = PublicUtil.dip2px(context, 10);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_select_city_item, null);
            holder.cityTxt = (TextView) convertView.findViewById(R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Padding is also reset for other rows, because a recycled view may have been row 0
        // before.
        if (position == 0) {
            convertView.setPadding(0, dp_10, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        City city = getItem(position);

        holder.cityTxt.setText(city.dpName);

        // The arrow is cleared explicitly as well, since a recycled view may still carry the arrow
        // from a previous row.
        if (!supportJump(position)) {
            holder.cityTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(
                    R.drawable.arrow_right);
            holder.cityTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
                    null);
        }

        return convertView;
    }

    public boolean supportJump(int position) {
        City city = getItem(position);
        // True only when the city's level is not 2, its name is not reported as a municipality,
        // and its id has child cities.
        return city.level != 2 && !AreaUtils.isMunicipality(city.dpName)
                && AreaUtils.hasChildCity(city.cityId);
    }

    static class ViewHolder {
        TextView cityTxt;
    }

}
