/*
 * Two-wheel province and city picker built from time_picker_layout. When the layout is ready, it
 * reads city.json through CityDataLoader, turns each province into an Area for the province wheel,
 * and shows on the city wheel the city list of the province picked by the province wheel's current
 * value. It then attaches scroll listeners to both wheels. Current selections are read back by
 * indexing the area lists with each wheel's current item index.
 */
package com.pelvenor.timepicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.callarix.R;
import com.pelvenor.util.CityDataLoader;
import com.pelvenor.base.BaseLayout;
import com.pelvenor.scroll.ScrollableView;
import com.pelvenor.wheel.WheelView;
import com.pelvenor.wheel.adapter.AreaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动选择游标
 */
public class CityPicker extends BaseLayout {

    WheelView provinceWheel;
    WheelView cityWheel;
    AreaAdapter cityAdapter;
    private AreaAdapter provinceAdapter;
    OnAreaChangeListener listener;
    List<Province> provinces;
    List<Area> cityAreas;
    private List<Area> provinceAreas;
    /**
     * Assigned only after the BaseLayout constructor returns, so it is still null while
     * onLayoutReady and initialize run.
     */
    Handler handler = new PickerHandler(this);

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.time_picker_layout;
    }

    @Override
    protected void onLayoutReady() {
        provinceWheel = (WheelView) content.findViewById(R.id.wheel_view_province);
        cityWheel = (WheelView) content.findViewById(R.id.wheel_view_city);
        // initialize needs both wheels found first, and the listeners are attached only after both
        // adapters exist.
        this.initialize();
        final ScrollableView.OnScrollListener cityListener = createCityListener();
        final ScrollableView.OnScrollListener provinceListener = createProvinceListener();

        provinceWheel.setScrollListener(provinceListener);
        cityWheel.setScrollListener(cityListener);
    }

    private void initialize() {
        provinces = CityDataLoader.parseProvinces(CityDataLoader.readAsset(getContext(), "city.json"));
        provinceAreas = new ArrayList<Area>();
        cityAreas = new ArrayList<Area>();
        for (Province province : provinces) {
            Area area = new Area();
            area.id = province.id;
            area.name = province.name;
            provinceAreas.add(area);
        }
        provinceAdapter = new AreaAdapter(provinceAreas);
        provinceWheel.setAdapter(provinceAdapter);
        // selectProvince must run before the city adapter is built, because it replaces cityAreas
        // with the province's own list instead of filling the list created above.
        selectProvince(provinceWheel.getCurrentValue());
        cityAdapter = new AreaAdapter(cityAreas);
        cityWheel.setAdapter(cityAdapter);
    }

    public String[] getCurrtArea() {
    	// Returns the province name, then the city name; the indexes come from the wheels, so both
    	// lists must hold the wheels' current items.
    	return new String[]{getProCurrtArea().name,getCityCurrtArea().name};
    }
    
    final Area getProCurrtArea() {
        return provinceAreas.get(provinceWheel.getCurrentItemIndex());
    }

    final Area getCityCurrtArea() {
        return cityAreas.get(cityWheel.getCurrentItemIndex());
    }

    final void selectProvince(int index) {
    	System.out.println(index);
        cityAreas = provinces.get(index).cities;
    }

    private ScrollableView.OnScrollListener createProvinceListener() {
        return new ProvinceScrollListener(this);
    }

    private ScrollableView.OnScrollListener createCityListener() {
        return new CityScrollListener(this);
    }

    /**
     * 地区[省市]变更监听器
     */
    public static interface OnAreaChangeListener {
        void onAreaChanged(Area province, Area city);
    }

}
