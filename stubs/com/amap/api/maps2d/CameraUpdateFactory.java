// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate(target, zoom); }

    public static CameraUpdate changeLatLng(LatLng target) { return new CameraUpdate(target, Float.NaN); }

    /** Centres on the bounds; without a view size the zoom stays as it is. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        return new CameraUpdate(sw == null ? null : new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), Float.NaN);
    }
}
