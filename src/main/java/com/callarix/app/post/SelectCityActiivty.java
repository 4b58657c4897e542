package com.callarix.app.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.post.adapter.SelectCityAdapter;
import com.callarix.model.City;
import com.callarix.util.AreaUtils;

/**
 * 选择城市: 列出一级的省份/直辖市, 有下级城市的进入下一级, 选中的城市名以 "cityName" 返回给 SelectPositionActivity。
 */
public class SelectCityActiivty extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String PARENT_CITY_ID = "parentCityId";

    private SelectCityAdapter mAdapter;

    /**
     * parentCityId 0 lists the top level; the result comes back with REQUEST_CODE_SELECT_CITY.
     */
    public static void launch(Activity activity, int parentCityId) {
        Intent i = new Intent(activity, SelectCityActiivty.class);
        i.putExtra(PARENT_CITY_ID, parentCityId);
        activity.startActivityForResult(i, SelectPositionActivity.REQUEST_CODE_SELECT_CITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.select_city, 0, 0);
        int parentCityId = getIntent().getIntExtra(PARENT_CITY_ID, 0);
        ListView list = (ListView) findViewById(R.id.list);
        mAdapter = new SelectCityAdapter(this, AreaUtils.getCityListByParentCityId(parentCityId));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City city = mAdapter.getItem(position);
        if (mAdapter.supportJump(position)) {
            launch(this, city.cityId);
        } else {
            Intent data = new Intent();
            data.putExtra("cityName", city.dpName);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A city picked on a lower level is handed straight back to the caller.
        if (SelectPositionActivity.REQUEST_CODE_SELECT_CITY == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
