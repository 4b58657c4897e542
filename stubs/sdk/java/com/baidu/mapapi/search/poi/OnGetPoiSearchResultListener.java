/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): place search answers, on the
 * main thread.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
