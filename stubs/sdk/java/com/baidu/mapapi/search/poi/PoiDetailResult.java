/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): a place's details (the stand-in
 * never makes one; the app asks for none).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
