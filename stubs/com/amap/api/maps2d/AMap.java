// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private float cameraZoom = 10f;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /** Nothing is cached: no tiles are loaded. */
    public void removecache() { }

    public UiSettings getUiSettings() { return uiSettings; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public int getMyLocationType() { return myLocationType; }
    public void setMyLocationType(int type) { myLocationType = type; }

    // What the map shows, for readers that cannot look at drawn tiles.
    public List<Marker> getMarkers() { return markers; }
    public List<Polyline> getPolylines() { return polylines; }
    public List<Circle> getCircles() { return circles; }
    public LatLng getCameraTarget() { return cameraTarget; }
    public float getCameraZoom() { return cameraZoom; }
}
