// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d.model;

public class LatLngBounds {
    /** Both null when no point was included. */
    public final LatLng southwest, northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {
        private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) return new LatLngBounds(null, null);
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
