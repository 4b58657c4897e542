/*
 * Two-wheel province and city picker fed from a bundled JSON asset. Once the base layout has
 * inflated its content, onLayoutReady finds both wheels, fills them and attaches scroll listeners.
 * Ending a scroll on the province wheel swaps in the newly selected province's city list and
 * resets the city wheel to the top. Ending a scroll on the city wheel schedules a delayed message
 * that reports the selected pair to the listener, if one is set.
 */
package com.callarix.app.widget.picker.areapicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.callarix.R;
import com.pelvenor.base.BaseLayout;
import com.callarix.app.widget.picker.scroll.ScrollableView;
import com.callarix.app.widget.picker.util.CustomUtil;
import com.callarix.app.widget.picker.wheel.WheelView;
import com.callarix.app.widget.picker.wheel.adapter.AreaWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityPicker extends BaseLayout {

    private static final int MSG_TIME_PICKED = 0;

    private WheelView        mWheelProvince;
    private WheelView         mWheelCity;

    /**
     * Parsed asset data; each entry's areas list is the city list shown for that province.
     */
    List<ParentArea> mParentAreas;
    private List<Area> proArea;
    private List<Area> cityArea;
    

    private AreaWheelAdapter mAdapterProvince;
    private AreaWheelAdapter  mAdapterCity;

    private CityPickerListener mCityPickerListener;

    public CityPicker(Context context) {
        super(context);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.time_picker_layout;
    }

    @Override
    protected void onLayoutReady() {
        mWheelProvince = (WheelView) content.findViewById(R.id.wheel_view_province);
        mWheelCity = (WheelView) content.findViewById(R.id.wheel_view_city);
        buildAdapters();
        ScrollableView.ScrollListener listener = createScrollListener();
        ScrollableView.ScrollListener listener_pro = createProScrollListener();
        mWheelProvince.setScrollListener(listener_pro);
        mWheelCity.setScrollListener(listener);
    }
    
    private void buildAdapters(){
        // Parses city.json from assets on each layout; every top-level entry becomes one province
        // Area carrying only its number and name.
        mParentAreas = CustomUtil.getDataFromJsonStr(CustomUtil.getFromAssets(getContext(), "city.json"));

        proArea = new ArrayList<Area>();
        cityArea = new ArrayList<Area>();

        for (ParentArea pArea : mParentAreas) {
            Area area = new Area();
            area.areaid = pArea.parentAreaNo;
            area.name = pArea.parentAreaName;
            proArea.add(area);
        }
        mAdapterProvince = new AreaWheelAdapter(proArea);
        mWheelProvince.setAdapter(mAdapterProvince);
        // The city list must be chosen before its adapter is built, so that it matches the
        // province wheel's initial value.
        getCityList(mWheelProvince.getCurrentValue());
        mAdapterCity =  new AreaWheelAdapter(cityArea);
        mWheelCity.setAdapter(mAdapterCity);
    }
    
    /**
     * Returns the names of the selected province and city; the current city list is expected to be
     * non-empty, since an empty one makes get throw.
     */
    public String[] getCurrtArea(){
    	String[] areaStr = new String[2];
    	areaStr[0] = getProCurrtArea().name;
    	areaStr[1] = getCityCurrtArea().name;
    	return areaStr;
    }
    
    private Area getProCurrtArea(){
    	return proArea.get(mWheelProvince.getCurrentItemIndex());
    }
    
    private Area getCityCurrtArea(){
    	return cityArea.get(mWheelCity.getCurrentItemIndex());
    }
    
    private void getCityList(int position){
    	// Points at the province's own list rather than a copy, so cityArea and mParentAreas share
    	// it.
    	cityArea = mParentAreas.get(position).areas;
    }

    private ScrollableView.ScrollListener createProScrollListener() {
    	return new ScrollableView.ScrollListener() {
			@Override
			public void onScrollEnd(View v) {// 改变城市
				getCityList(mWheelProvince.getCurrentValue());
				// A fresh adapter is set because cityArea now refers to a different list.
				mAdapterCity = new AreaWheelAdapter(cityArea);
				mWheelCity.setAdapter(mAdapterCity);
				mAdapterCity.notifyChanged();
				mWheelCity.doScrollTo(0, 0);
			}
		};
    }
    
    private ScrollableView.ScrollListener createScrollListener() {
        return new ScrollableView.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
            	// Dropping any pending message first debounces: several scroll ends within 200 ms
            	// lead to a single onPick.
            	mHandler.removeMessages(MSG_TIME_PICKED);
                mHandler.sendEmptyMessageDelayed(MSG_TIME_PICKED, 200);
            }
        };
    }

    public interface CityPickerListener {
        void onPick(Area pro, Area city);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_PICKED:
                    if (mCityPickerListener != null) {
                    	mCityPickerListener.onPick(getProCurrtArea(),getCityCurrtArea());
                    }
                    break;
            }
        }
    };
}
