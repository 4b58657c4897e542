/*
 * Stand-in for the Baidu location/map SDK (com.baidu.location, com.baidu.mapapi; not served):
 * the settings every answer comes from. Tests set these public statics: LocationClient delivers
 * this fix, GeoCoder.reverseGeoCode answers its address parts, and PoiSearch searches places plus
 * the fix itself (as a place named by its address).
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettings {

    /** BDLocation.Type* value of the fix, e.g. TypeServerError to make locating fail. */
    public static int locType = BDLocation.TypeNetWorkLocation;
    public static double latitude = 39.9087;
    public static double longitude = 116.3975;
    public static float radius = 40f;
    public static String province = "北京市";
    public static String city = "北京市";
    public static String cityCode = "131";
    public static String district = "东城区";
    public static String street = "东长安街";
    public static String streetNumber = "1号";
    public static String address = "北京市东城区东长安街1号";

    /** Places PoiSearch can find (by name or address containing the keyword, within the city). */
    public static final List<Place> places = new ArrayList<Place>();

    public static class Place {
        public String name;
        public String address;
        public String city;
        public double latitude;
        public double longitude;

        public Place(String name, String address, String city, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
