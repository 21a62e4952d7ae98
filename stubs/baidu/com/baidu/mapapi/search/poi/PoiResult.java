// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiResult (no registry serves the SDK).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    public int currentPageNum;
    public int currentPageCapacity;
    public int totalPageNum;
    public int totalPoiNum;
    public List<PoiInfo> allPoi;
}
