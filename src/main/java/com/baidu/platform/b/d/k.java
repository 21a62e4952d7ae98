/*
 * Passes indoor-search results to the owner's listener, or drops them when no listener is set.
 */
package com.baidu.platform.b.d;

import com.baidu.mapapi.search.poi.PoiIndoorResult;

class k implements com.baidu.platform.a.e_2<PoiIndoorResult> {
	final f a;

	k(f impl) {
		a = impl;
	}

	@Override
	public void a(PoiIndoorResult result) {
		if (a.b != null) {
			a.b.a(result);
		}
	}

}
