// Stand-in for the AMap search SDK (com.amap.api.services): only the members this app calls.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;

    /** city narrows the search in the real service; Android's Geocoder takes the name alone. */
    public GeocodeQuery(String locationName, String city) { this.locationName = locationName; }

    public String getLocationName() { return locationName; }
}
