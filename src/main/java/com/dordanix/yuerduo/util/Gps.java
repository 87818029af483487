package com.dordanix.yuerduo.util;

// A latitude/longitude pair in whatever frame MapUtil converted it to (Java, so callers may use wgLat or getWgLat()).
public class Gps {
    private final double wgLat;
    private final double wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
