/*
 * Passes POI detail results to the owner's listener, or drops them when no listener is set.
 */
package com.baidu.platform.b.d;

import com.baidu.mapapi.search.poi.PoiDetailResult;

class j implements
		com.baidu.platform.a.e_2<PoiDetailResult> {
	final f a;
	j(f impl) {
		a = impl;
	}

	@Override
	public void a(PoiDetailResult result) {
		if (a.b != null) {
			a.b.a(result);
		}
	}
}
