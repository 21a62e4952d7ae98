// Stand-in for the Baidu map SDK's search type enum (obfuscated com.baidu.platform.a.a_2; no registry
// serves the SDK).
package com.baidu.platform.a;

public enum a_2 {
    POI_IN_BOUND_SEARCH, POI_IN_CITY_SEARCH, POI_NEAR_BY_SEARCH, POI_DETAIL_SEARCH, INDOOR_POI_SEARCH
}
