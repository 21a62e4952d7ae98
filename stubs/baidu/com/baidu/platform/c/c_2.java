// Stand-in for the Baidu map SDK's URL provider (obfuscated com.baidu.platform.c.c_2; no registry serves the
// SDK): the POI search, POI detail and indoor POI search URLs.
package com.baidu.platform.c;

public class c_2 {
    public String a() {
        return "https://api.map.baidu.com/place/v2/search";
    }

    public String b() {
        return "https://api.map.baidu.com/place/v2/detail";
    }

    public String c() {
        return "https://api.map.baidu.com/place/v2/indoor";
    }
}
