// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): keeps what is put on the map, draws nothing.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    /** A drawable id (0 when made from a bitmap) or the bitmap itself. */
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
