/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): a forward geocoding answer
 * (the stand-in never makes one; the app only reverse-geocodes).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
