/*
 * Lists the cities of one province as selectable tags and, when one is picked, records that city
 * as the selected one. Setup preselects the stored selection when it belongs to this province. A
 * pick that changes the selection posts a changeCity refresh on the default EventBus, and every
 * pick closes the host activity.
 */
package com.callarix.app.restaurant.card;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.TagSelectedView;
import com.callarix.config.GPSUtil;
import com.callarix.event.RefreshDataEvent;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

/**
 * 显示每个省份下面的所有城市，可供选择
 */
public class SelectableCityCard extends Card implements TagSelectedView.OnItemSelectedListener {

    private String mProName; //省份名字
    private List<String> cityList ;  //省份下的所有城市

    /**
     * cities must not be null, because setup calls contains on it.
     */
    public SelectableCityCard(Context context, String pro, List<String> cities) {
        super(context, R.layout.card_selectable_city);
        mProName = pro ;
        cityList = cities;
    }

    private TextView mProNameTV;    //显示当前是哪个省份

    private TagSelectedView mSelectedCitiesTSV; //可供选择的城市

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        mProNameTV = (TextView) view.findViewById(R.id.province_name);
        mProNameTV.setText(mProName);


        mSelectedCitiesTSV = (TagSelectedView)view.findViewById(R.id.selectable_cities);
        mSelectedCitiesTSV.setTags(cityList);
        mSelectedCitiesTSV.setOnItemSelectedListener(this);

        String selCity = GPSUtil.getSelectedDPCity(mContext); //如果出现在当前省的cityList里，则选择
        // A stored city from another province, or none at all, leaves select uncalled for this
        // card.
        if (!TextUtils.isEmpty(selCity) && cityList.contains(selCity)) {
            mSelectedCitiesTSV.select(selCity);
        }


    }

    @Override
    public void onItemSelected(TagSelectedView selectView ,final View tagView, String tag) {
        // Picking the city that is already selected skips the refresh but still closes the screen;
        // mContext has to be an Activity for the cast below.
        if (!tag.equals(GPSUtil.getSelectedDPCity(mContext))) {   //如果选择的不是当前已选的城市，则刷新数据
            GPSUtil.setSelectedDPCity(mContext,tag);
            EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent
                    .EventType.changeCity));
        }
        ((Activity) mContext).finish();
    }
}
