// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiDetailResult (no registry serves the SDK).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    // name, location, address, telephone, uid
    public String d;
    public LatLng e;
    public String f;
    public String g;
    public String h;
    // tag, detail_url, type
    public String i;
    public String j;
    public String k;
    // price, then the overall, taste, service, environment, facility, hygiene and technology ratings
    public double l;
    public double m;
    public double n;
    public double o;
    public double p;
    public double q;
    public double r;
    public double s;
    // image, groupon, comment, favorite and checkin counts
    public int t;
    public int u;
    public int v;
    public int w;
    public int x;
    // shop_hours
    public String y;
}
