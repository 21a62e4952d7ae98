// Stand-in for the Baidu map SDK's coordinate setting (obfuscated com.baidu.mapapi.g; no registry serves
// the SDK). The SDK's default, BD09LL, is the type in force.
package com.baidu.mapapi;

public class g {
    private static b_2 a = b_2.BD09LL;

    public static b_2 a() {
        return a;
    }
}
