// Stand-in for the AMap location SDK (com.amap.api.location): reports the fix Android's LocationManager holds, its
// address from Android's Geocoder, else from the district table (Districts).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.district.Districts;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            if (option.isOnceLocation()) started = false;
            else handler.postDelayed(this, option.getInterval());
            if (listener != null) listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) { this.context = context.getApplicationContext(); }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    /** Delivers a fix on the main looper, then one every interval until stopped, unless once-only. */
    public void startLocation() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() { stopLocation(); }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        String why = "定位失败：GPS和网络均无位置";
        try {
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            why = "缺少定位权限";
        } catch (IllegalArgumentException ignored) {
        }
        AMapLocation loc;
        if (fix == null) {
            loc = new AMapLocation(LocationManager.GPS_PROVIDER);
            loc.errorCode = 12;
            loc.errorInfo = why;
            loc.locationDetail = why + " (gps, network)";
        } else {
            loc = new AMapLocation(fix);
            loc.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 5;
            if (option.isNeedAddress()) fillAddress(loc);
        }
        if (loc.getTime() == 0) loc.setTime(System.currentTimeMillis());
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        loc.qualityReport = new AMapLocationQualityReport(wifi != null && wifi.isWifiEnabled(), gpsOn ? 0 : 2, loc.getSatellites());
        return loc;
    }

    /** Address from Android's Geocoder, else the nearest district's (as GeocodeSearch answers; a municipality is its city). */
    private void fillAddress(AMapLocation loc) {
        Districts.Row d = Districts.nearest(loc.getLatitude(), loc.getLongitude());
        loc.country = "中国";
        loc.province = d.province;
        loc.city = d.city.isEmpty() ? d.province : d.city;
        loc.district = d.district;
        loc.adCode = d.adcode;
        loc.address = d.address();
        try {
            List<Address> found = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            loc.country = AMapLocation.nz(a.getCountryName());
            loc.province = AMapLocation.nz(a.getAdminArea());
            loc.city = AMapLocation.nz(a.getLocality());
            loc.district = AMapLocation.nz(a.getSubLocality());
            loc.poiName = AMapLocation.nz(a.getFeatureName());
            loc.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : loc.province + loc.city + loc.district;
        } catch (Exception ignored) { // no geocoder backend
        }
    }
}
