// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng p : more) points.add(p);
        return this;
    }

    public PolylineOptions width(float width) { return this; } // only affects drawing
    public PolylineOptions color(int color) { this.color = color; return this; }
}
