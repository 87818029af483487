// Stand-in for the AMap location SDK (com.amap.api.location): only the members this app calls.
package com.amap.api.location;

public class AMapLocationQualityReport {
    private final boolean wifiAble;
    private final int gpsStatus, gpsSatellites;

    AMapLocationQualityReport(boolean wifiAble, int gpsStatus, int gpsSatellites) {
        this.wifiAble = wifiAble;
        this.gpsStatus = gpsStatus;
        this.gpsSatellites = gpsSatellites;
    }

    public boolean isWifiAble() { return wifiAble; }
    /** 0 when the GPS provider is on, 2 when it is off. */
    public int getGPSStatus() { return gpsStatus; }
    public int getGPSSatellites() { return gpsSatellites; }
}
