// Stand-in for the Baidu map SDK's POI bound search option (obfuscated com.baidu.mapapi.search.poi.c_2; no
// registry serves the SDK).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

public class c_2 {
    // bound, keyword, page number (from 0), page capacity
    public LatLngBounds a;
    public String b;
    public int c = 0;
    public int d = 10;
}
