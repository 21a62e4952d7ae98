// Stand-in for the Baidu map SDK's POI nearby search option (obfuscated com.baidu.mapapi.search.poi.h; no
// registry serves the SDK).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class h {
    // keyword, centre, radius in metres, page number (from 0), page capacity
    public String a;
    public LatLng b;
    public int c = 1000;
    public int d = 0;
    public int e = 10;
}
