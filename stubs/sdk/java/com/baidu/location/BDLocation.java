/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served): one fix, built from
 * LocationSettings. The Type* values are the SDK's result codes the app switches on.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String time;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String district;
    private final String street;
    private final String streetNumber;
    private final String addrStr;

    BDLocation() {
        locType = LocationSettings.locType;
        latitude = LocationSettings.latitude;
        longitude = LocationSettings.longitude;
        radius = LocationSettings.radius;
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        province = LocationSettings.province;
        city = LocationSettings.city;
        cityCode = LocationSettings.cityCode;
        district = LocationSettings.district;
        street = LocationSettings.street;
        streetNumber = LocationSettings.streetNumber;
        addrStr = LocationSettings.address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
