// Stand-in for the Baidu map SDK's indoor POI search option (obfuscated com.baidu.mapapi.search.poi.g; no
// registry serves the SDK).
package com.baidu.mapapi.search.poi;

public class g {
    // building id, keyword, floor, current page (from 0), page size
    public String a;
    public String b;
    public String c;
    public int d = 0;
    public int e = 10;
}
