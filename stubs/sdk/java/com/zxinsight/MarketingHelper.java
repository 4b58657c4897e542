/*
 * Stand-in for the MagicWindow marketing SDK (com.zxinsight, not served): there is never any
 * marketing to show. update() reports success with nothing new, checkAll() lists no places, and
 * a place has no image or page (empty strings); click() does nothing.
 */
package com.zxinsight;

import android.content.Context;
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
        return new ArrayList<String>();
    }

    public String getImageURL(String key) {
        return "";
    }

    public String getWebviewURL(String key) {
        return "";
    }

    public void click(Context context, String key) {
    }
}
