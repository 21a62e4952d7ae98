// Stand-in for the Baidu map SDK's POI search listener (obfuscated com.baidu.mapapi.search.poi.a_2; no
// registry serves the SDK).
package com.baidu.mapapi.search.poi;

public interface a_2 {
    void a(PoiResult result);

    void a(PoiDetailResult result);

    void a(PoiIndoorResult result);
}
