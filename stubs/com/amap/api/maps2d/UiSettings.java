// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
}
