/*
 * Builds detail-request parameters from the option's uid plus fixed output and scope values, and
 * sends them through requestor.b().
 */
package com.baidu.platform.b.d;

public class e_2 extends com.baidu.platform.a.g {
	e_2(com.baidu.mapapi.search.poi.e_2 option) {
		a(option);
	}

	@Override
	public String a(com.baidu.platform.c.c_2 requestor) {
		return requestor.b();
	}

	void a(com.baidu.mapapi.search.poi.e_2 option) {
		a.a("uid", option.a);
		a.a("output", "json");
		a.a("scope", "2");
	}
}
