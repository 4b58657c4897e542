/*
 * The constructor loads the stored list once; addKey moves a key to the front, trims the list and
 * writes it back, and clear empties both the list and the stored entry. getKeys returns the field
 * itself, so callers see later changes and must handle null before any key exists.
 */
package com.callarix.app.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.picker.util.TextUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Search keys, most recent first, capped at maxHistoryCount. They are stored as a JSON string list
 * under "history" in the "sollanor_search" preferences. keys stays null until a stored list is read
 * or the first key is added.
 */
public class SearchHistoryUtil {

    private List<String> keys;

    private Gson gson;
    private int maxHistoryCount = 10;

    public SearchHistoryUtil() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();

        SharedPreferences shared = SollaNorApplication.App.getSharedPreferences("sollanor_search",
                Context.MODE_PRIVATE);
        
        String json = null;
        // A missing entry or an empty stored string leaves keys null rather than an empty list.
        if(shared != null && shared.contains("history")) {
            json = shared.getString("history", null);
        }
        
        if (!TextUtil.isEmpty(json)) {
            Type type = new TypeToken<List<String>>() {}.getType();
            keys = gson.fromJson(json, type);
        }
    }
    
    public void addKey(String key) {
        if (!TextUtil.isEmpty(key)) {
            if(keys == null) {
                keys = new ArrayList<String>();
            }
            // Dropping an earlier copy first keeps keys unique, so a repeated search moves to the
            // front instead of appearing twice.
            removeKeyIfExists(key);
            
            keys.add(0, key);
            // Only one key is added per call, so the list exceeds the cap by at most one; e.g.
            // with 10 keys, a new key goes to index 0 and index 10, the oldest, is removed.
            if(keys.size() > maxHistoryCount) {
                keys.remove(maxHistoryCount);
            }
            save();
        }
    }

    /**
     * Stops at the first match, which is enough because addKey never stores the same key twice.
     */
    public void removeKeyIfExists(String key) {
        if (keys != null && keys.size() != 0 && !TextUtil.isEmpty(key)) {
            final int size = keys.size();

            for (int i = 0; i < size; i++) {
                if (keys.get(i).equals(key)) {
                    keys.remove(i);
                    return;
                }
            }
        }
    }

    public List<String> getKeys() {
        return keys;
    }
    
    public int getMaxHistoryCount() {
        return maxHistoryCount;
    }
    
    private void save() {
        // An empty list is never written, so after clear the entry stays absent until a key is
        // added.
        if(keys!=null && keys.size()>0) {
            String json = gson.toJson(keys);
            SharedPreferences shared = SollaNorApplication.App.getSharedPreferences("sollanor_search",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor ed = shared.edit();
            ed.putString("history", json);            
            ed.commit();
        }
    }
    
    public void clear() {
        if(keys != null) {
            keys.clear();
        }
        
        SharedPreferences shared = SollaNorApplication.App.getSharedPreferences("sollanor_search",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = shared.edit();
        ed.remove("history");
        ed.commit();
    }
}
