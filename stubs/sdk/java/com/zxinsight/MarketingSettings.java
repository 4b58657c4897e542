/*
 * Stand-in for the MagicWindow marketing SDK (com.zxinsight, not served): the settings its answers
 * come from, as com.baidu.location.LocationSettings feeds the Baidu stand-in. Each place is a key
 * with the URL of its banner image and the link a tap on it follows. Empty by default: no marketing.
 */
package com.zxinsight;

import java.util.ArrayList;
import java.util.List;

public class MarketingSettings {

    /** The places MarketingHelper lists, in order. */
    public static final List<Place> places = new ArrayList<Place>();

    public static class Place {
        public String key;
        public String imageUrl;
        public String link;

        public Place(String key, String imageUrl, String link) {
            this.key = key;
            this.imageUrl = imageUrl;
            this.link = link;
        }
    }

    /** The place with the key, or null. */
    static Place find(String key) {
        for (Place p : places) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        return null;
    }
}
