// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d.model;

public class MarkerOptions {
    LatLng position;
    String title, snippet;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    // Icon, anchor, drag, stacking and frame period only affect drawing.
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }
    public MarkerOptions zIndex(float zIndex) { return this; }
    public MarkerOptions period(int period) { return this; }
}
