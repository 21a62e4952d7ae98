// Stand-in for the Baidu map SDK's POI city search option (obfuscated com.baidu.mapapi.search.poi.d_2; no
// registry serves the SDK).
package com.baidu.mapapi.search.poi;

public class d_2 {
    // city, keyword, page number (from 0), page capacity
    public String a;
    public String b;
    public int d = 0;
    public int e = 10;
}
