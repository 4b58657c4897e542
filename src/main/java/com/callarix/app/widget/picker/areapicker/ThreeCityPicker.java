/*
 * Three-wheel province, city and district picker whose lists come from AreaUtils by parent id,
 * with the top level under parent id 0. Each wheel's list depends on the one to its left: a
 * province scroll end reloads cities and then districts, and a city scroll end reloads districts.
 * Each reset wheel scrolls back to its first item. A district scroll end schedules a debounced
 * callback, and getCurrtAreas turns the current selection into one id and a slash-joined label.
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
import com.callarix.app.widget.picker.wheel.WheelView;
import com.callarix.app.widget.picker.wheel.adapter.AreaWheelAdapter;
import com.callarix.util.AreaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择器(支持省-市-区)
 */
public class ThreeCityPicker extends BaseLayout {

    private static final int MSG_REGION_PICKED = 200;


    private WheelView        mWheelProvince;
    private WheelView         mWheelCity;
    private WheelView         mWheelRegion;

    private List<Area> proAreas;
    private List<Area> cityAreas;
    private List<Area> regionAreas;

    private AreaWheelAdapter mAdapterProvince;
    private AreaWheelAdapter  mAdapterCity;
    private AreaWheelAdapter  mAdapterRegion;

    private CityPickerListener mCityPickerListener;

    public ThreeCityPicker(Context context) {
        super(context);
    }

    public ThreeCityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeCityPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_three_city_picker;
    }

    @Override
    protected void onLayoutReady() {
        mWheelProvince = (WheelView) content.findViewById(R.id.wheel_view_province);
        mWheelCity = (WheelView) content.findViewById(R.id.wheel_view_city);
        mWheelRegion = (WheelView) content.findViewById(R.id.wheel_view_regin);
        buildAdapters();
        ScrollableView.ScrollListener listener_pro = createProScrollListener();
        ScrollableView.ScrollListener listener = createCityScrollListener();
        ScrollableView.ScrollListener listener_region = createRegionScrollListener();
        
        mWheelProvince.setScrollListener(listener_pro);
        mWheelCity.setScrollListener(listener);
        mWheelRegion.setScrollListener(listener_region);
    }
    
    private void buildAdapters(){
    	proAreas = AreaUtils.getAreaByPareantCityId(0);
        mAdapterProvince = new AreaWheelAdapter(proAreas);
        mWheelProvince.setAdapter(mAdapterProvince);
        // Cities, then districts, are loaded in this order because each list is looked up from the
        // selection in the wheel before it.
        getCityList(mWheelProvince.getCurrentValue());
        mAdapterCity =  new AreaWheelAdapter(cityAreas);
        mWheelCity.setAdapter(mAdapterCity);
        getRegionList(mWheelCity.getCurrentValue());
        mAdapterRegion = new AreaWheelAdapter(regionAreas);
        mWheelRegion.setAdapter(mAdapterRegion);
    }
    
    private void getCityList(int position){
    	Area proArea = proAreas.get(position);
    	// The wheel's current value is used as an index into proAreas, and the chosen province's
    	// areaid is the parent id for the city query.
    	cityAreas = AreaUtils.getAreaByPareantCityId(proArea.areaid);
    }
    
    private void getRegionList(int position){
    	// A province with no cities yields an empty district list instead of indexing into an
    	// empty list.
    	if(cityAreas.size() > 0)
    	{
    		Area cityArea = cityAreas.get(position);
        	regionAreas = AreaUtils.getAreaByPareantCityId(cityArea.areaid);
    	} else{
    		regionAreas = new ArrayList<Area>(0);
    	}
    }
    
    
    private Area getProCurrtArea(){
    	return proAreas.get(mWheelProvince.getCurrentItemIndex());
    }
    
    private Area getCityCurrtArea(){
    	// The city and district getters return null for empty lists, which getCurrtAreas and the
    	// listener must handle.
    	return cityAreas.size() > 0? cityAreas.get(mWheelCity.getCurrentItemIndex()):null;
    }
    
    private Area getRegionCurrtArea(){
    	return regionAreas.size() > 0? regionAreas.get(mWheelRegion.getCurrentItemIndex()):null;
    }

    private ScrollableView.ScrollListener createProScrollListener() {
    	return new ScrollableView.ScrollListener() {
			@Override
			public void onScrollEnd(View v) {// 改变城市
				
				//城市列表赋值
				getCityList(mWheelProvince.getCurrentValue());
				// New adapters are built because cityAreas and regionAreas now refer to newly
				// fetched lists.
				mAdapterCity = new AreaWheelAdapter(cityAreas);
				mWheelCity.setAdapter(mAdapterCity);
				mAdapterCity.notifyChanged();
				mWheelCity.doScrollTo(0, 0);
				
				//区列表赋值
				getRegionList(mWheelCity.getCurrentValue());
				// Districts are reloaded only after cityAreas is replaced, so they come from the
				// new province's cities.
				mAdapterRegion = new AreaWheelAdapter(regionAreas);
				mWheelRegion.setAdapter(mAdapterRegion);
				mAdapterRegion.notifyChanged();
				mWheelRegion.doScrollTo(0, 0);
			}
		};
    }
    
    private ScrollableView.ScrollListener createCityScrollListener() {
    	return new ScrollableView.ScrollListener() {
			@Override
			public void onScrollEnd(View v) {// 改变区域
				
				//区域列表赋值
				getRegionList(mWheelCity.getCurrentValue());
				mAdapterRegion = new AreaWheelAdapter(regionAreas);
				mWheelRegion.setAdapter(mAdapterRegion);
				mAdapterRegion.notifyChanged();
				mWheelRegion.doScrollTo(0, 0);
			}
		};
    }

    private ScrollableView.ScrollListener createRegionScrollListener() {
        return new ScrollableView.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
            	// Removing the pending message first debounces the callback: scroll ends less than
            	// 200 ms apart yield one onPick.
            	mHandler.removeMessages(MSG_REGION_PICKED);
                mHandler.sendEmptyMessageDelayed(MSG_REGION_PICKED, 200);
            }
        };
    }
    
    /**
     * Result of getCurrtAreas: the most specific selected area id plus a slash-separated label.
     */
    public static class AreaInfo{
    	public int areaId;
    	public String areas;
    }
    
    /**
     * 获取当前选中的区域代码及对应的区域描述(省市区)
     */
    public AreaInfo getCurrtAreas(){
    	
    	Area  proArea = getProCurrtArea();
    	Area cityArea = getCityCurrtArea();
    	Area regionArea = getRegionCurrtArea();
    	
    	AreaInfo areaInfo = new AreaInfo();
    	// Picks the deepest available id: the district if present, else the city, else the
    	// province; a province with no cities returns the province's own id.
    	areaInfo.areaId = regionArea == null?(cityArea == null?proArea.areaid:cityArea.areaid) : regionArea.areaid;
    	
    	// For a municipality the city level is left out of the label, so province P, city C and
    	// district D give "P/D" rather than "P/C/D"; missing levels add no slash.
    	if(AreaUtils.isMunicipality(proArea.name))//如果是直辖
    		areaInfo.areas = proArea.name + (regionArea == null?"":"/" + regionArea.name);
    	else {
			areaInfo.areas = proArea.name + (cityArea == null?"":"/" + cityArea.name)
					+ (regionArea == null?"":"/" + regionArea.name);
		}
    	return areaInfo;
    }

    public interface CityPickerListener {
        void onPick(Area pro, Area city ,Area region);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGION_PICKED:
                    if (mCityPickerListener != null) {
                    	// Runs on the looper the Handler was created with, and reads the wheels'
                    	// current indices at delivery time rather than when the scroll ended.
                    	mCityPickerListener.onPick(getProCurrtArea(),getCityCurrtArea(),getRegionCurrtArea());
                    }
                    break;
            }
        }
    };
}
