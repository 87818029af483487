/*
 * Wraps an AMap location client so callers can pick a mode and a minute-based interval, then start
 * and stop locating. The constructor builds the client and forwards each non-null fix to whatever
 * LocationCallback is set at that moment. start pushes the stored mode and interval into one
 * shared option object before starting the client. Client creation, start and stop are serialized
 * on one lock; the setters are not.
 */
package com.dordanix.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationService {

    /**
     * Mode codes for locationType; any value other than ONLY_GPS selects high-accuracy mode,
     * because both getDefaultOption and start test only for ONLY_GPS.
     */
    public static final int ONLY_GPS = 1;
    public static final int PRIORITY_GPS = 2;
    private LocationCallback listener;
    private AMapLocationClient mLocationClient;
    /**
     * Minutes, converted to milliseconds when applied to the option; the default of 5 gives 300000
     * ms.
     */
    private int interval = 5;
    private int locationType = 2;
    /**
     * Built during field initialization, so it relies on interval and locationType being declared,
     * and thus set, above it; moved earlier, it would read 0 for both.
     */
    private AMapLocationClientOption defaultOption = getDefaultOption();
    private final Object objLock = new Object();

    public LocationService(final Context locationContext) {
        synchronized (objLock) {
            mLocationClient = new AMapLocationClient(locationContext);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Fixes that arrive before setListener is called, or while the listener is
                    // null, are dropped.
                    if(aMapLocation != null && listener != null) {
                        listener.onLocation(aMapLocation);
                    }
                }
            });
        }
    }

    public int getLocationType() {
        return locationType;
    }

    /**
     * 定位方式
     * @param locationType ONLY_GPS 仅GPS  PRIORITY_GPS 高精度优先GPS
     */
    public void setLocationType(int locationType) {
        // Read only when start runs, so a change does not affect locating already in progress.
        this.locationType = locationType;
    }
    /**
     * 定位间隔
     * @param interval 分钟
     */
    public void setInterval(int interval) {
        // Takes effect on the next start; minutes times 60000 must fit an int, so values above
        // 35791 overflow.
        this.interval = interval;
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        if (locationType == ONLY_GPS) {
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        } else {
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        mLocationOption.setInterval(interval * 60 * 1000);
        // Once-location is enabled, so each startLocation call is configured for a single fix.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(false);
        mLocationOption.setMockEnable(true);
        mLocationOption.setLocationCacheEnable(true);
        return mLocationOption;
    }

    public void start() {
        synchronized (objLock) {
            // The mode and interval are re-applied on each start so setLocationType and setInterval
            // take effect; the other options keep the values set when defaultOption was built.
            defaultOption.setInterval(interval * 60 * 1000);
            if (locationType == ONLY_GPS) {
                defaultOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            } else {
                defaultOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            }
            mLocationClient.setLocationOption(defaultOption);
            mLocationClient.startLocation();
        }
    }

    public void stop() {
        synchronized (objLock) {
            // The client is not destroyed here, so start can reuse it afterwards.
            mLocationClient.stopLocation();
        }
    }
}
