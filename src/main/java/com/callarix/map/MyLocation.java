package com.callarix.map;

import com.google.gson.Gson;

/**
 * Plain location model filled from a Baidu fix. The coordinates are gcj02 as requested by
 * MyBaiduMap.
 */
public class MyLocation {
    public double latitude;// 纬度
    public double longitude;// 经度
    public float radius;// 定位精度,单位：米
    public String time;// 公历时间
    public String province;// 省份信息
    public String city;// 城市信息
    public String cityCode;// 城市码
    public String district;// 区县信息
    public String street;// 街道信息
    public String streetNumber;// 门牌号码
    public String addStr;// 地址信息
    
    
    @Override
    public String toString(){
        // Serializes all public fields as JSON for logging.
        return new Gson().toJson(this);
    }
}
