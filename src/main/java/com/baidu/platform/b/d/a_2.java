/*
 * Interface for POI searches: set or clear a result listener, and start a bound, city, detail,
 * indoor or nearby search, each returning a boolean.
 */
package com.baidu.platform.b.d;

public interface a_2 {
	void a();
	void a(com.baidu.mapapi.search.poi.a_2 poiResultListener);
	boolean a(com.baidu.mapapi.search.poi.c_2 poiBoundSearchOption);
	boolean a(com.baidu.mapapi.search.poi.d_2 poiCitySearchOption);
    boolean a(com.baidu.mapapi.search.poi.e_2 poiDetailParams);
    boolean a(com.baidu.mapapi.search.poi.g poiIndoorOption);
	boolean a(com.baidu.mapapi.search.poi.h poiNearbySearchOption);
}
