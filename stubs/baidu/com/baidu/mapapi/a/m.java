// Stand-in for the Baidu map SDK's cloud detail search result (obfuscated com.baidu.mapapi.a.m; no registry serves the
// SDK): only its status is read.
package com.baidu.mapapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    public int h;

    public void a(JSONObject json) throws JSONException {
        h = json.getInt("status");
    }
}
