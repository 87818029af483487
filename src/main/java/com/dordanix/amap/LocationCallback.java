/*
 * Receives each non-null location fix delivered by LocationService.
 */
package com.dordanix.amap;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {
    void onLocation(AMapLocation location);
}
