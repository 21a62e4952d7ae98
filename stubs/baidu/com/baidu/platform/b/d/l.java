// Stand-in for the Baidu map SDK's POI search reply parser (obfuscated com.baidu.platform.b.d.l; no registry
// serves the SDK). The reply gives the total and one page of results; the page number and capacity asked
// for give the page counts.
package com.baidu.platform.b.d;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses a place search reply. The page number and capacity come from the constructor, not the
 * reply, so a total of 25 with capacity 10 gives 3 pages. A location goes through the converter
 * a_2 only when the coordinate type is GCJ02.
 */
public class l extends com.baidu.platform.a.f {
    private final int c;
    private final int d;

    l(int pageNum, int pageCapacity) {
        c = pageNum;
        d = pageCapacity;
    }

    @Override
    public void a(String json) {
        PoiResult result = new PoiResult();
        result.a = SearchResult.a_2.RESULT_NOT_FOUND;
        try {
            JSONObject reply = new JSONObject(json);
            if (reply.optInt("status") == 0) {
                result.currentPageNum = c;
                result.currentPageCapacity = d;
                result.totalPoiNum = reply.optInt("total");
                result.totalPageNum = d > 0 ? (result.totalPoiNum + d - 1) / d : 0;
                result.allPoi = new ArrayList<PoiInfo>();
                JSONArray results = reply.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    poi.uid = item.optString("uid");
                    poi.name = item.optString("name");
                    poi.address = item.optString("address");
                    poi.city = item.optString("city");
                    poi.phoneNum = item.optString("telephone");
                    JSONObject loc = item.optJSONObject("location");
                    if (loc != null) {
                        LatLng latLng = new LatLng(loc.optDouble("lat"), loc.optDouble("lng"));
                        poi.location = com.baidu.mapapi.g.a() == com.baidu.mapapi.b_2.GCJ02
                                ? com.baidu.platform.comapi.f.a_2.a(latLng) : latLng;
                    }
                    result.allPoi.add(poi);
                }
                result.a = SearchResult.a_2.NO_ERROR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        a.a(result);
    }
}
