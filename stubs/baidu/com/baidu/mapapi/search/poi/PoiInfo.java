// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiInfo (no registry serves the SDK).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public String city;
    public String phoneNum;
    public LatLng location;
}
