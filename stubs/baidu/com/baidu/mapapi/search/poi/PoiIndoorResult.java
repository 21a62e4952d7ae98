// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiIndoorResult (no registry serves the SDK).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiIndoorResult extends SearchResult {
    public int totalPoiNum;
    public List<PoiIndoorInfo> arrayPoiInfo;
}
