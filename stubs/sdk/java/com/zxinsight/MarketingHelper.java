/*
 * Stand-in for the MagicWindow marketing SDK (com.zxinsight, not served): the places come from
 * MarketingSettings (none by default). update() reports success with nothing new, checkAll() lists
 * the places' keys, a place answers its image and link (an unknown key empty strings), and click()
 * hands the place's link to Android to open.
 */
package com.zxinsight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MarketingHelper {

    private static final MarketingHelper sCurrent = new MarketingHelper();

    public static MarketingHelper currentMarketing(Context context) {
        return sCurrent;
    }

    public void update(String key, final UpdateMarketingListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.success();
                }
            });
        }
    }

    public ArrayList<String> checkAll() {
        ArrayList<String> keys = new ArrayList<String>();
        for (MarketingSettings.Place p : MarketingSettings.places) {
            keys.add(p.key);
        }
        return keys;
    }

    public String getImageURL(String key) {
        MarketingSettings.Place p = MarketingSettings.find(key);
        return p == null ? "" : p.imageUrl;
    }

    public String getWebviewURL(String key) {
        MarketingSettings.Place p = MarketingSettings.find(key);
        return p == null ? "" : p.link;
    }

    public void click(Context context, String key) {
        String link = getWebviewURL(key);
        if (!link.isEmpty()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
}
