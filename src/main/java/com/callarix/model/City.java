/*
 * Holds one row of the city table: its id, two name forms, parent id, level and pinyin. It is
 * filled from a cursor by column name, can look up its parent through AreaUtils, and can be turned
 * into an Area for the area picker.
 */
package com.callarix.model;

import android.database.Cursor;

import com.callarix.app.widget.picker.areapicker.Area;
import com.callarix.util.AreaUtils;

public class City {
    public static final String TABLE_NAME = "city";
    public static final String COL_ID = "_id";
    public static final String COL_CITY_ID = "city_id";
    public static final String COL_BDNAME = "bdname";
    public static final String COL_DPNAME = "dpname";
    public static final String COL_PARENT_CITY_ID = "parent_city_id";
    public static final String COL_LEVEL = "level";
    public static final String COL_PIN_YIN = "pin_yin";
    public static final String COL_HAS_DATA = "has_data";

    /**
     * has_data is defined but left out of both column arrays.
     */
    public static final String[] COLUMNS = {COL_ID, COL_CITY_ID, COL_BDNAME, COL_DPNAME, COL_PARENT_CITY_ID, COL_LEVEL, COL_PIN_YIN};
    public static final String[] SELECTABLE_COLUMNS = {COL_CITY_ID, COL_DPNAME, COL_PARENT_CITY_ID};

    /**
     * Values found in the level column.
     */
    public static final int LEVEL_PROVINCE = 1;
    public static final int LEVEL_CITY = 2;
    public static final int LEVEL_REGION = 3;

    public int cityId;
    public String bdName;
    public String dpName;
    public int parentCityId;
    public int level;
    public String pinYin;

    /**
     * Columns are found by name, so their order does not matter, but the cursor must contain all
     * six. Returns this so the call can be chained.
     */
    public City loadFromCursor(Cursor cursor) {
        cityId = cursor.getInt(cursor.getColumnIndex(COL_CITY_ID));
        bdName = cursor.getString(cursor.getColumnIndex(COL_BDNAME));
        dpName = cursor.getString(cursor.getColumnIndex(COL_DPNAME));
        parentCityId = cursor.getInt(cursor.getColumnIndex(COL_PARENT_CITY_ID));
        level = cursor.getInt(cursor.getColumnIndex(COL_LEVEL));
        pinYin = cursor.getString(cursor.getColumnIndex(COL_PIN_YIN));

        return this;
    }

    public City getParentCity() {
        City parentCity = null;
        // A parent id of 0 means a top-level entry, and null is returned.
        if (parentCityId != 0) {
            parentCity = AreaUtils.getCity(parentCityId);
        }
        return parentCity;
    }

    public Area toArea(){
        Area area = new Area();
        // bdName goes to name and dpName to DPAreaName.
        area.areaid = cityId;
        area.DPAreaName = dpName;
        area.name = bdName;
        area.parentId = parentCityId;
        area.pinyin = pinYin;
        return area;
    }
}
