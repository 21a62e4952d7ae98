// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult (no registry serves the SDK).
package com.baidu.mapapi.search.core;

public class SearchResult {
    /** The error state (the SDK's SearchResult.ERRORNO). */
    public enum a_2 {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public a_2 a;
}
