// Stand-in for the Baidu map SDK's POI detail search option (obfuscated com.baidu.mapapi.search.poi.e_2; no
// registry serves the SDK).
package com.baidu.mapapi.search.poi;

public class e_2 {
    // uid
    public String a;
}
