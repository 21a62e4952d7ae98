/*
 * Turns a JSON detail response into a PoiDetailResult and passes it to the callback in field a.
 * The private parser fills the fields and marks NO_ERROR only when status is 0 and a result object
 * exists. In every other case, malformed JSON included, the public method marks the result
 * RESULT_NOT_FOUND. The result is delivered whether or not parsing succeeded.
 */
package com.baidu.platform.b.d;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 extends com.baidu.platform.a.f {
	@Override
	public void a(String json) {
		PoiDetailResult result = new PoiDetailResult();
		if (!a(json, result)) {
			result.a = SearchResult.a_2.RESULT_NOT_FOUND;
		}
		a.a(result);
	}

	private boolean a(String json, PoiDetailResult detailResult) {
		JSONObject result = null;
		try {
			result = new JSONObject(json);
			// optInt returns 0 when status is absent, so a response without it is treated as a
			// success.
			if (0 != result.optInt("status")) {
				return false;
			}

			JSONObject content = result.optJSONObject("result");
			// With status 0 but no result object, control falls through to return false.
			if (content != null) {
				detailResult.d = content.optString("name");
				JSONObject loc = content.optJSONObject("location");
				if (loc != null) {
					// optDouble gives NaN when lat or lng is missing.
					double latitude = loc.optDouble("lat");
					double longitude = loc.optDouble("lng");
					// convert the location when GCJ02 coordinates are configured
					if (com.baidu.mapapi.g.a() == com.baidu.mapapi.b_2.GCJ02) 
                        detailResult.e = com.baidu.platform.comapi.f.a_2.a(new LatLng(
                                latitude, longitude));
					else 
				        detailResult.e = new LatLng(latitude, longitude);
				}
				detailResult.f = content.optString("address");
				detailResult.g = content.optString("telephone");
				detailResult.h = content.optString("uid");

				// Without detail_info, these fields keep their defaults and the lookup still
				// counts as successful.
				JSONObject info = content.optJSONObject("detail_info");
				if (info != null) {
					detailResult.i = info.optString("tag");
					detailResult.j = info.optString("detail_url");
					detailResult.k = info.optString("type");
					// Ratings and price fall back to 0 when missing or not numeric, and optInt
					// gives the count fields below the same 0 default.
					detailResult.l = info.optDouble("price", 0);
					detailResult.m = info.optDouble("overall_rating", 0);
					detailResult.n = info.optDouble("taste_rating", 0);
					detailResult.o = info.optDouble("service_rating", 0);
					detailResult.p = info.optDouble("environment_rating", 0);
					detailResult.q = info.optDouble("facility_rating", 0);
					detailResult.r = info.optDouble("hygiene_rating", 0);
					detailResult.s = info.optDouble("technology_rating", 0);
					detailResult.t = info.optInt("image_num");
					detailResult.u = info.optInt("groupon_num");
					detailResult.v = info.optInt("comment_num");
					detailResult.w = info.optInt("favorite_num");
					detailResult.x = info.optInt("checkin_num");
					detailResult.y = info.optString("shop_hours");
				}
				// This is the only place success is recorded, so any early exit leaves the status
				// to the caller.
				detailResult.a = SearchResult.a_2.NO_ERROR;
				return true;
			}

		} catch (JSONException e) {
			// The exception is only printed, and the method then returns false below.
			e.printStackTrace();
		}
		return false;
	}
}
