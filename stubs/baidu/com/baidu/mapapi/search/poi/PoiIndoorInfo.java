// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiIndoorInfo (no registry serves the SDK).
package com.baidu.mapapi.search.poi;

public class PoiIndoorInfo {
    public String uid;
    public String name;
    public String address;
    public String bid;
    public String floor;
    public String phone;
}
