/*
 * Builds the query parameters for an indoor POI search from an option object: fixed keys first,
 * then the optional identifier, keyword and floor, then paging.
 */
package com.baidu.platform.b.d;

public class c_2 extends com.baidu.platform.a.g {
	public c_2(com.baidu.mapapi.search.poi.g option) {
		a(option);
	}
	private void a(com.baidu.mapapi.search.poi.g option) {
		a.a("qt", "indoor_s");
		a.a("x", "0");
		a.a("y", "0");
		a.a("from", "android_map_sdk");
		String bID = option.a;
		// A null or empty value leaves the key out entirely instead of sending it blank.
		if (null != bID && !bID.equals("")) {
			a.a("bid", bID);
		}

		String top = option.b;
		if (null != top && !top.equals("")) {
			a.a("wd", top);
		}

		String floor = option.c;
		if (null != floor && !floor.equals("")) {
			a.a("floor", floor);
		}

		// Paging values are always sent, turned into text by concatenation, so 0 becomes "0".
		a.a("current", option.d + "");
		a.a("pageSize", option.e + "");
	}

	@Override
	public String a(com.baidu.platform.c.c_2 requestor) {
		return requestor.c();
	}
}
