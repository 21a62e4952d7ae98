// Stand-in for the Baidu map SDK's indoor POI reply parser (obfuscated com.baidu.platform.b.d.b_2; no
// registry serves the SDK).
package com.baidu.platform.b.d;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorInfo;
import com.baidu.mapapi.search.poi.PoiIndoorResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a status-0 reply into a PoiIndoorResult with one PoiIndoorInfo per entry of "results"; any
 * other status or unparsable JSON leaves RESULT_NOT_FOUND, and the listener a gets the result
 * either way.
 */
public class b_2 extends com.baidu.platform.a.f {
    @Override
    public void a(String json) {
        PoiIndoorResult result = new PoiIndoorResult();
        result.a = SearchResult.a_2.RESULT_NOT_FOUND;
        try {
            JSONObject reply = new JSONObject(json);
            if (reply.optInt("status") == 0) {
                result.totalPoiNum = reply.optInt("total");
                result.arrayPoiInfo = new ArrayList<PoiIndoorInfo>();
                JSONArray results = reply.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    PoiIndoorInfo poi = new PoiIndoorInfo();
                    poi.uid = item.optString("uid");
                    poi.name = item.optString("name");
                    poi.address = item.optString("address");
                    poi.bid = item.optString("bid");
                    poi.floor = item.optString("floor");
                    poi.phone = item.optString("telephone");
                    result.arrayPoiInfo.add(poi);
                }
                result.a = SearchResult.a_2.NO_ERROR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        a.a(result);
    }
}
