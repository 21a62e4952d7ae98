// Stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLngBounds (no registry serves the SDK).
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
