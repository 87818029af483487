// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId, null); }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) { return new BitmapDescriptor(0, bitmap); }
}
