/*
 * Passes city-search results to the owner's listener, or drops them when no listener is set.
 */
package com.baidu.platform.b.d;

import com.baidu.mapapi.search.poi.PoiResult;

class h implements com.baidu.platform.a.e_2<PoiResult> {
	final f a;
	h(f impl) {
		a = impl;
	}

	@Override
	public void a(PoiResult result) {
		if (a.b != null) {
			a.b.a(result);
		}
	}
}
