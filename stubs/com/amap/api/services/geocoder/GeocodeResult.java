// Stand-in for the AMap search SDK (com.amap.api.services): only the members this app calls.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    /** Empty when the name was not found. */
    public List<GeocodeAddress> getGeocodeAddressList() { return addresses; }
}
