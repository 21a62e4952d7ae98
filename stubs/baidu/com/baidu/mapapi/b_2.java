// Stand-in for the Baidu map SDK's coordinate type enum (obfuscated com.baidu.mapapi.b_2; no registry
// serves the SDK).
package com.baidu.mapapi;

public enum b_2 {
    BD09LL, GCJ02
}
