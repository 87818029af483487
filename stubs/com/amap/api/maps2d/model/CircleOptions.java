// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d.model;

public class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    // Colours and stroke only affect drawing.
    public CircleOptions fillColor(int color) { return this; }
    public CircleOptions strokeColor(int color) { return this; }
    public CircleOptions strokeWidth(float width) { return this; }
}
