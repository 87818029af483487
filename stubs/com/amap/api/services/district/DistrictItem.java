// Stand-in for the AMap search SDK (com.amap.api.services): only the members this app calls.
package com.amap.api.services.district;

public class DistrictItem {
    private final String name;
    private final String[] boundary;

    DistrictItem(String name, String[] boundary) {
        this.name = name;
        this.boundary = boundary;
    }

    public String getName() { return name; }
    /** Outlines as "lng,lat;lng,lat;..." strings. */
    public String[] districtBoundary() { return boundary; }
}
