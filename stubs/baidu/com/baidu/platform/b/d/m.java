// Stand-in for the Baidu map SDK's POI search request (obfuscated com.baidu.platform.b.d.m; no registry
// serves the SDK): the place search parameters of a bound, city or nearby search.
package com.baidu.platform.b.d;

import com.baidu.mapapi.model.LatLngBounds;

public class m extends com.baidu.platform.a.g {
    m(com.baidu.mapapi.search.poi.c_2 option) {
        LatLngBounds bound = option.a;
        a.a("query", option.b);
        a.a("bounds", bound.southwest.latitude + "," + bound.southwest.longitude + ","
                + bound.northeast.latitude + "," + bound.northeast.longitude);
        a(option.c, option.d);
    }

    m(com.baidu.mapapi.search.poi.d_2 option) {
        a.a("query", option.b);
        a.a("region", option.a);
        a(option.d, option.e);
    }

    m(com.baidu.mapapi.search.poi.h option) {
        a.a("query", option.a);
        a.a("location", option.b.latitude + "," + option.b.longitude);
        a.a("radius", option.c + "");
        a(option.d, option.e);
    }

    private void a(int pageNum, int pageCapacity) {
        a.a("page_num", pageNum + "");
        a.a("page_size", pageCapacity + "");
        a.a("output", "json");
    }

    @Override
    public String a(com.baidu.platform.c.c_2 requestor) {
        return requestor.a();
    }
}
