// Stand-in for the Baidu map SDK's cloud reverse geocoding result (obfuscated com.baidu.mapapi.a.j; no registry serves the
// SDK): only its status is read.
package com.baidu.mapapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class j {
    public int a;

    public void a(JSONObject json) throws JSONException {
        a = json.getInt("status");
    }
}
