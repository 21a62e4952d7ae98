// Stand-in for the Baidu map SDK's coordinate converter (obfuscated com.baidu.platform.comapi.f.a_2; no
// registry serves the SDK): GCJ02 to BD09 by the published formula.
package com.baidu.platform.comapi.f;

import com.baidu.mapapi.model.LatLng;

public class a_2 {
    public static LatLng a(LatLng gcj) {
        double x = gcj.longitude;
        double y = gcj.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
