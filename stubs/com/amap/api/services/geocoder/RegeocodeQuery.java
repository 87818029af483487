// Stand-in for the AMap search SDK (com.amap.api.services): only the members this app calls.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /** radius (metres) and latLonType (GeocodeSearch.AMAP or GPS) do not change the answer here. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) { this.point = point; }

    public LatLonPoint getPoint() { return point; }
}
