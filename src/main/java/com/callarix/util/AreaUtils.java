/*
 * Looks up cities and regions in a SQLite database that is copied from the app's assets into
 * private storage on first use. Every query goes through getAreaDB, which calls copyAreaDb when
 * the file is missing and then opens a fresh handle that each method closes itself. Rows in table
 * city form a tree through parent_city_id, with level 1 for provinces, 2 for cities and 3 for
 * districts. Names are matched against either the bdname or the dpname column, chosen by
 * SourceType. Lookups for restaurants and device locations chain these queries as fallbacks, and
 * the province pickers build ordered maps from province name to city names.
 */
package com.callarix.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.callarix.app.widget.picker.areapicker.Area;
import com.callarix.map.MyLocation;
import com.callarix.model.City;
import com.callarix.model.Restaurant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AreaUtils {

    private final static String TAG = AreaUtils.class.getSimpleName();

    /** 在assets目录中的数据库文件名, 需要把数据文件放在该目录中 */
    private static final String DATABASE_NAME = "area.db";
    /**
     * Chooses the column used for name matching: BD maps to bdname and DP maps to dpname in
     * getRegionCityByName and getCityByName, and a null type matches neither and yields null.
     */
    public enum SourceType {BD, DP};

    /**
     * Copies area.db from assets into getFilesDir(), where openFileOutput writes, so the copy
     * lands at the same path as areaDbFile. An existing file is kept unless isNeedDelete is true,
     * in which case it is deleted and copied again. Because the method is static synchronized, it
     * shares the AreaUtils.class monitor with the block in getAreaDB, so a copy and a concurrent
     * existence check cannot interleave.
     */
    public static synchronized void copyAreaDb(Context context, boolean isNeedDelete){
        File areaDbFile = new File(context.getFilesDir(), DATABASE_NAME);
        if (areaDbFile.exists()) {
            if (isNeedDelete) {
                LogUtil.i(TAG, "城市数据库已经存在，删除后更新");
                areaDbFile.delete();
            } else {
                return;
            }
        }

        LogUtil.i(TAG, "开始复制城市数据库...");
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = context.openFileOutput(DATABASE_NAME,
                    Context.MODE_PRIVATE);
            is = context.getResources().getAssets()
                    .open(DATABASE_NAME);
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();

            LogUtil.i(TAG, "城市数据库复制成功");
        } catch (Exception e) {
            LogUtil.e(TAG, "复制城市数据库时发生意外：" + e.getMessage());
            // Removes a partly written file, so the next getAreaDB call sees it as missing and
            // tries the copy again instead of opening a truncated database.
            areaDbFile.delete();
        } finally {
            // Closes the streams again in case the exception struck before the explicit closes;
            // errors from closing are ignored.
            try { if (fos != null) fos.close(); } catch (Exception ignored) {}
            try { if (is != null) is.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * 获取商家所属的CityId
     * @param r  商户
     * @return  CityId，找不到时为-1
     */
    public static long getCityId(Restaurant r){
        // Returns -1 both for a null restaurant and when none of getCity's fallbacks finds a row.
        City city = getCity(r);
        return city!=null?city.cityId:-1;
    }

    public static City getCity(long cityId) {
        City city = null;
        SQLiteDatabase areaDB = getAreaDB();
        // The id is bound as a string argument, and only the first matching row is loaded. Both
        // the cursor and the database are closed before the method returns.
        Cursor cursor = areaDB.query("city", City.COLUMNS, "city_id=?", new String[]{cityId+""}, null, null, null);
        if (cursor.moveToFirst()) {
            city = new City();
            city.loadFromCursor(cursor);
        }
        cursor.close();
        areaDB.close();
        return city;
    }

    /**
     * 获取商家所属的City
     * @param r  商户
     * @return City
     */
    public static City getCity(Restaurant r){
        if (r==null) {
            return null;
        }

        City city = null;
        /*商户大众点评定位二级city/商户大众点评定位的三级地区*/
        if(!TextUtils.isEmpty(r.getRegion())) {
            // First tries the restaurant's region as a level-3 entry whose level-2 parent is named
            // r.city, matching both by dpname.
            city = getRegionCityByName(SourceType.DP, r.getRegion(), r.city);
        }
        /*商户大众点评定位二级city/商户大众点评定位的二级地区*/
        if (city==null) {
            // Next treats r.city itself as a level-2 city name.
            city = getCityByName(SourceType.DP, r.city);
        }
        /*商户大众点评定位的三级地区/商户大众点评定位二级city*/
        if (city==null) {
            // Last, looks r.city up as a level-3 district name, which covers restaurants whose
            // city field holds a district.
            city = getRegionCityByDPName(r.city);
        }

        return city;
    }

    /** 获取当前定位所在的City */
    public static City getCity(MyLocation location) {
        if (location == null) {
            return null;
        }
        City city = null;
        SQLiteDatabase areaDB = getAreaDB();
        // 先尝试得到区的CityId
        city = getRegionCityByName(SourceType.BD, location.district, location.city);
        // Falls back to a level-2 lookup only when district plus city did not resolve; both steps
        // match the bdname column.
        if (city == null) {
            // 尝试得到城市的CityId
            city = getCityByName(SourceType.BD, location.city);
        }
        areaDB.close();

        return city;
    }

    /** 尝试查询该区的CityId */
    private static City getRegionCityByDPName(String district) {
        City city = null;
        // An empty name returns null without opening the database. Otherwise the name is matched
        // against dpname at level 3 only, whatever its parent.
        if (!TextUtils.isEmpty(district)) {
            // 以点评的名称来匹配
            String nameColumn = "dpname";
            SQLiteDatabase areaDB = getAreaDB();
            Cursor cursor = areaDB.query("city", City.COLUMNS, nameColumn + "=? and level=?", new String[]{district, "3"}, null, null, null);
            if (cursor.moveToFirst()) {
                city = new City();
                city.loadFromCursor(cursor);
            }
            cursor.close();
            areaDB.close();
        }
        return city;
    }

    /** 尝试查询该区域的CityId */
    public static City getRegionCityByName(SourceType type, String region, String city){
        City out = null;
        // Both names are needed because the query ties the district to a parent city; if either is
        // empty the method returns null without touching the database.
        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(city)) {
            return out;
        }

        String nameColumn = "";
        if (type==SourceType.BD) {
            nameColumn = "bdname";
        } else if (type==SourceType.DP) {
            nameColumn = "dpname";
        } else {
            return out;
        }
        // The subquery picks the level-2 row with the given city name, and the outer query keeps
        // only level-3 rows under it, so a district name shared by several cities resolves to the
        // one under this city. For example, region X with city Y returns the level-3 row named X
        // whose parent_city_id is the city_id of level-2 row Y. If several level-2 rows share the
        // name, SQLite's scalar subquery uses the first row it returns.
        SQLiteDatabase areaDB = getAreaDB();
        // 三级地区，其上级为同名的二级城市
        Cursor cursor = areaDB.query("city",
                City.COLUMNS,
                nameColumn + "=? and level=?" +
                        " and parent_city_id=(select city_id from city where "+nameColumn+"=? and level=2)",
                new String[]{region, "3", city}, null, null, null);

        if (cursor.moveToFirst()) {
            out = new City();
            out.loadFromCursor(cursor);
        }

        cursor.close();
        areaDB.close();

        return out;
    }

    public static City getCityByName(SourceType type, String city) {
        City out = null;
        // An empty city name returns null without opening the database.
        if (TextUtils.isEmpty(city)) {
            return out;
        }

        String nameColumn = "";
        if (type == SourceType.BD) {
            nameColumn = "bdname";
        } else if (type == SourceType.DP) {
            nameColumn = "dpname";
        } else {
            return out;
        }
        SQLiteDatabase areaDB = getAreaDB();
        // Limits the match to level 2, so a province or district with the same name is not
        // returned.
        Cursor cursor = areaDB.query("city", City.COLUMNS, nameColumn + "=? and level=?", new String[]{city, "2"}, null,null, null);

        if (cursor.moveToFirst()) {
            out = new City();
            out.loadFromCursor(cursor);
        }
        cursor.close();
        areaDB.close();

        return out;
    }

    public static int getBeiJingCityId(){
        // Looks the city up by its DP name at level 2, and returns -1 when that row is absent.
        City city = getCityByName(SourceType.DP, "北京");
        return city!=null?city.cityId:-1;
    }

    /** 获取城市数据库对象 */
    private static SQLiteDatabase getAreaDB() {
        // Opens a new handle on each call; the caller owns it and must close it, as every method
        // here does.
        File areaDbFile = new File(Cache.getContext().getFilesDir(),
                DATABASE_NAME);
        // Checks and copies under the AreaUtils.class lock, the same monitor that copyAreaDb
        // synchronizes on, so two threads cannot both start a copy.
        synchronized (AreaUtils.class) {
            if (!areaDbFile.exists()) {
                copyAreaDb(Cache.getContext(), false);
            }
        }
        SQLiteDatabase db = Cache.getContext().openOrCreateDatabase(
                areaDbFile.getAbsolutePath(), Context.MODE_PRIVATE, null);
        return db;
    }

    /** 该地区是否属于直辖市、港澳台地区*/
    public static boolean isMunicipalityOrGAT(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return false;
        }

        String name = "北京市天津市重庆市上海市香港特别行政区澳门特别行政区台湾省";
        // Matching is plain substring containment in the joined names, so both a short name such
        // as 北京 and the full 北京市 return true.
        return name.contains(cityName);
    }

    /** 该地区是否为直辖市*/
    public static boolean isMunicipality(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return false;
        }

        String name = "北京市天津市重庆市上海市";
        // Runs the same containment test, but over the four municipality names only.
        return name.contains(cityName);
    }

    public static boolean hasChildCity(int cityid) {
        SQLiteDatabase db = getAreaDB();
        Cursor cursor = db.query("city", new String[]{"_id"},
                "parent_city_id=? ", new String[]{cityid + ""}, null, null, null);
        // Returns true when at least one row lists cityid as its parent, whatever that row's level
        // or has_data value.
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count > 0 ? true : false;
    }

    public static List<Area> getAreaByPareantCityId(int pareantCityId) {
        SQLiteDatabase db = getAreaDB();
        // Returns every direct child, in the order the database yields them, converted through
        // City.toArea; an id with no children gives an empty list.
        Cursor c = db.query("city", City.COLUMNS, "parent_city_id = ?", new String[]{pareantCityId + ""}, null, null, null);
        List<Area> list = new ArrayList<Area>();
        while (c.moveToNext()) {
            City city = new City();
            city.loadFromCursor(c);
            list.add(city.toArea());
        }

        c.close();
        db.close();

        return list;
    }

    public static List<City> getCityListByParentCityId(int parentCityId) {
        SQLiteDatabase db = getAreaDB();
        Cursor cursor = db.query("city",
                City.COLUMNS,
                "parent_city_id=? ",
                new String[]{parentCityId + ""}, null, null, null);

        // Sized to the row count up front; works like getAreaByPareantCityId but keeps the City
        // objects.
        List<City> locations = new ArrayList<City>(cursor.getCount());
        while (cursor.moveToNext()) {
            City city = new City();
            city.loadFromCursor(cursor);
            locations.add(city);
        }
        cursor.close();
        db.close();
        return locations;
    }

    public static LinkedHashMap<String, List<String>> getSelectableProvinceNames() {
        LinkedHashMap<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        SQLiteDatabase db = getAreaDB();
        // Selects only rows with has_data = 1 and drops the four municipalities by DP name, so
        // they appear neither as provinces nor as cities.
        String selection = "has_data = ? AND dpname not in('北京','上海','重庆','天津')";
        // Ordering by parent_city_id first puts the top-level rows (parent 0) ahead of all
        // children as long as ids are not negative. The loop needs this, because a child is
        // attached only when its parent is already recorded in temp. Within each group, names
        // follow pin_yin.
        String orderBy = "parent_city_id,pin_yin";
        Cursor c = db.query("city", City.SELECTABLE_COLUMNS, selection, new String[]{"1"}, null, null, orderBy);
        if (c != null) {
            LinkedHashMap<Integer, String> temp = new LinkedHashMap<Integer, String>();
            while (c.moveToNext()) {
                // Reads columns by position, so City.SELECTABLE_COLUMNS must list city id, name
                // and parent id in that order.
                int cityId = c.getInt(0);
                String cityName = c.getString(1);
                int parent_city_id = c.getInt(2);
                // A top-level row starts an empty list in result, which stays even if no child
                // follows, and temp maps its id to its name for the child lookups.
                if (parent_city_id == 0) {
                    List<String> citys = new ArrayList<String>();
                    result.put(cityName, citys);
                    temp.put(cityId, cityName);
                } else {
                    // Children whose parent is not a selected top-level row, such as districts
                    // under a city, find no name in temp and are skipped.
                    String tempName = temp.get(parent_city_id);
                    if (!TextUtils.isEmpty(tempName)) {
                        List<String> citys = result.get(tempName);
                        if (citys != null) {
                            citys.add(cityName);
                        }
                    }
                }
            }
            c.close();
        }
        db.close();
        return result;
    }

    /** 获取可供选择的省份和地市的名字 */
    public static LinkedHashMap<String, List<String>> getSelectableProvinceNames1() {
        // Works in two stages: it first loads level-1 rows with has_data = 1 in pin_yin order,
        // then runs one query per province on the same open handle.
        SQLiteDatabase db = getAreaDB();
        String selection = "level = ? AND has_data = ?";
        Cursor cursor = db.query("city", City.SELECTABLE_COLUMNS, selection,
                new String[]{"1", "1"}, null, null, "pin_yin");

        List<City> provinces = new ArrayList<City>(cursor.getCount());
        while (cursor.moveToNext()) {
            City province = new City();
            province.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
            province.dpName = cursor.getString(cursor.getColumnIndex("dpname"));
            // Skips the municipalities with a substring test against their joined short names.
            if (!"北京上海重庆天津".contains(province.dpName)) {
                provinces.add(province);
            }
        }
        cursor.close();

        int size = provinces.size();
        LinkedHashMap<String, List<String>> datas = new LinkedHashMap<String, List<String>>(size);
        selection = "parent_city_id = ? AND has_data = ?";
        for (int i=0; i<size; i++) {
            int parentCityId = provinces.get(i).cityId;
            cursor = db.query("city", City.SELECTABLE_COLUMNS, selection,
                    new String[]{parentCityId+"","1"}, null, null, "pin_yin");
            int citySize = cursor.getCount();
            // Provinces with no selectable children are left out of the map entirely, unlike in
            // getSelectableProvinceNames, which keeps them with empty lists.
            if (citySize <= 0) {
                cursor.close();
                continue;
            }
            List<String> cityNames = new ArrayList<String>(citySize);
            while (cursor.moveToNext()) {
                cityNames.add(cursor.getString(cursor.getColumnIndex("dpname")));
            }
            cursor.close();
            // Keys follow the provinces' pin_yin order because LinkedHashMap keeps insertion
            // order; a repeated province name would replace the earlier list.
            datas.put(provinces.get(i).dpName, cityNames);
        }

        db.close();
        return datas;
    }

}
