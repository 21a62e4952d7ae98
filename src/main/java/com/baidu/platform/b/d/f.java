/*
 * Runs each kind of POI search. It puts a fresh handler into the inherited field a, gives it a
 * callback that forwards to the listener in b, and tags the search type. It then sends the
 * parameters and returns the result of sending. Field a is replaced on every call, so each search
 * must set up the handler before sending.
 */
package com.baidu.platform.b.d;

public class f extends com.baidu.platform.a.b_2 implements a_2 {
	/**
	 * This listener is read by every callback, and while it is null, results are dropped.
	 */
	com.baidu.mapapi.search.poi.a_2 b = null;

	@Override
	public void a() {
		// Once the listener is cleared, callbacks that arrive later discard their results, because
		// each one checks for null.
		b = null;
	}

	@Override
	public void a(com.baidu.mapapi.search.poi.a_2 poiResultListener) {
		b = poiResultListener;
	}

	@Override
	public boolean a(com.baidu.mapapi.search.poi.c_2 poiBoundSearchOption) {
		// 构建Listener类
		a = new l(poiBoundSearchOption.c, poiBoundSearchOption.d);
		a.a(new i(this));
		a.a(com.baidu.platform.a.a_2.POI_IN_BOUND_SEARCH);
		// 构造请求参数
		return a(new m(poiBoundSearchOption));
	}

	@Override
	public boolean a(com.baidu.mapapi.search.poi.d_2 poiCitySearchOption) {
		// 构建Listener类
		a = new l(poiCitySearchOption.d, poiCitySearchOption.e);
		a.a(new h(this));
		a.a(com.baidu.platform.a.a_2.POI_IN_CITY_SEARCH);
		// 构造请求参数
		return a(new m(poiCitySearchOption));
	}

	@Override
	public boolean a(com.baidu.mapapi.search.poi.e_2 poiDetailParams) {
		// 构建Listener
		a = new d_2();
		// Detail searches use d_2, which parses the JSON and reports through this callback.
		a.a(new j (this));
		a.a(com.baidu.platform.a.a_2.POI_DETAIL_SEARCH);
		// 构造请求参数
		return a(new e_2(poiDetailParams));
	}

	@Override
	public boolean a(com.baidu.mapapi.search.poi.g poiIndoorOption) {
		// 构建Listener类
		a = new b_2();
		a.a(new k(this));
		a.a(com.baidu.platform.a.a_2.INDOOR_POI_SEARCH);
		// 构造请求参数
		return a(new c_2(poiIndoorOption));
	}

	@Override
	public boolean a(com.baidu.mapapi.search.poi.h poiNearbySearchOption) {
		// 构建Listener类
		a = new l(poiNearbySearchOption.d, poiNearbySearchOption.e);
		a.a(new g(this));
		a.a(com.baidu.platform.a.a_2.POI_NEAR_BY_SEARCH);
		// 构造请求参数
		return a(new m(poiNearbySearchOption));
	}
}
