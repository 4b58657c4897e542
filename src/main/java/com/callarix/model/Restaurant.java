/*
 * Plain in-memory restaurant record with name, regions, address, coordinates, city and URLs;
 * nothing here is persisted.
 */
package com.callarix.model;

import java.util.List;

public class Restaurant {
    // 餐馆名字
    public String name;
    // 街区名字
    public List<String> regions;
    // 地址门牌
    public String address;
    // 经纬度
    public double longitude, latitude;
    // 城市名
    public String city;
    // 照片url
    public String photo_url;
    public String business_url;
    // 餐馆分店名字
    public String branch_name;

    /**
     * 第一个街区名，没有时为空串
     * @return
     */
	public String getRegion() {
		// Returns the first region, or "" when regions is null or empty.
		return regions != null && regions.size() > 0 ? regions.get(0) : "";
	}
}
