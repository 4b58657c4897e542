package com.callarix.widget.watermark;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the watermark templates shipped in assets/watermark/templates.json:
 * [{"id":1,"title":"..","wms":[{"icon":"watermark/wm_1_1.png","x":-1,"y":0.7,"scale":0.4}]}].
 * Icons are asset paths.
 */
public class TemplateLoader {

    private static final String TAG = TemplateLoader.class.getSimpleName();
    private static final String TEMPLATES = "watermark/templates.json";

    private static TemplateLoader instance;

    private final Context mContext;

    private TemplateLoader(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TemplateLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TemplateLoader(context);
        }
        return instance;
    }

    /**
     * A new list on each call; empty when the file is missing or unreadable.
     */
    public ArrayList<WMTemplate> loadFromAssets() {
        ArrayList<WMTemplate> templates = new ArrayList<WMTemplate>();
        try {
            JSONArray array = new JSONArray(readAsset(TEMPLATES));
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.getJSONObject(i);
                WMTemplate template = new WMTemplate(t.getInt("id"), t.getString("title"));
                JSONArray wms = t.getJSONArray("wms");
                for (int j = 0; j < wms.length(); j++) {
                    JSONObject w = wms.getJSONObject(j);
                    template.getWms().add(new WaterMark("asset:///" + w.getString("icon"),
                            (float) w.optDouble("x", -1), (float) w.optDouble("y", -1),
                            (float) w.optDouble("scale", 0.4)));
                }
                templates.add(template);
            }
        } catch (IOException e) {
            Log.w(TAG, "no templates: " + e);
        } catch (JSONException e) {
            Log.w(TAG, "bad templates: " + e);
        }
        return templates;
    }

    private String readAsset(String name) throws IOException {
        InputStream in = mContext.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
