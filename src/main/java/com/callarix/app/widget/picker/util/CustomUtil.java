package com.callarix.app.widget.picker.util;

import android.content.Context;

import com.callarix.app.widget.picker.areapicker.Area;
import com.callarix.app.widget.picker.areapicker.ParentArea;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the area list (city.json) of the pickers.
 */
public class CustomUtil {

    /**
     * 读取assets中的文本文件(UTF-8), 读取失败时返回null
     */
    public static String getFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析省市列表: 每个省(ParentArea)带它的城市(Area); 无法解析时返回null
     */
    public static List<ParentArea> getDataFromJsonStr(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        try {
            JSONArray provinces = new JSONArray(jsonStr);
            List<ParentArea> result = new ArrayList<ParentArea>(provinces.length());
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                ParentArea parentArea = new ParentArea();
                parentArea.parentAreaName = p.getString("parentAreaName");
                parentArea.parentAreaNo = p.getInt("parentAreaNo");
                parentArea.parentDPAreaName = p.optString("parentDPAreaName");
                JSONArray cities = p.optJSONArray("areas");
                if (cities != null) {
                    for (int j = 0; j < cities.length(); j++) {
                        JSONObject c = cities.getJSONObject(j);
                        Area area = new Area();
                        area.areaid = c.getInt("areaid");
                        area.name = c.getString("name");
                        area.DPAreaName = c.optString("DPAreaName");
                        area.parentId = c.optInt("parentId", parentArea.parentAreaNo);
                        area.pinyin = c.optString("pinyin");
                        area.shortpinyin = c.optString("shortpinyin");
                        parentArea.areas.add(area);
                    }
                }
                result.add(parentArea);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
