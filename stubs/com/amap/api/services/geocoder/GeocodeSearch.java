// Stand-in for the AMap search SDK (com.amap.api.services): answers through Android's Geocoder, else from the district
// table (Districts), on the main looper; points are GCJ-02 as AMap's.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.Districts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    /** Result code of a search that ran; the result may still be empty. */
    private static final int SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);
        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) { geocoder = new Geocoder(context); }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    /** Address from the Geocoder, else the nearest district's province, city and district. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(() -> {
            LatLonPoint p = query.getPoint();
            List<Address> found = Collections.emptyList();
            try {
                found = geocoder.getFromLocation(p.getLatitude(), p.getLongitude(), 1);
            } catch (Exception ignored) { // no geocoder backend
            }
            RegeocodeAddress address;
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                String province = nz(a.getAdminArea()), city = nz(a.getLocality()), district = nz(a.getSubLocality());
                address = new RegeocodeAddress(province, city, district,
                        a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : province + city + district);
            } else {
                Districts.Row d = Districts.nearest(p.getLatitude(), p.getLongitude());
                address = new RegeocodeAddress(d.province, d.city, d.district, d.address());
            }
            if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(address), SUCCESS);
        });
    }

    /** Points the Geocoder finds for the name, else the centre of the district or city the name contains, else none. */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(() -> {
            List<GeocodeAddress> points = new ArrayList<>();
            try {
                List<Address> found = geocoder.getFromLocationName(query.getLocationName(), 1);
                if (found != null) {
                    for (Address a : found) {
                        if (a.hasLatitude() && a.hasLongitude()) points.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude())));
                    }
                }
            } catch (Exception ignored) { // no geocoder backend
            }
            Districts.Row d = Districts.named(query.getLocationName());
            if (points.isEmpty() && d != null) points.add(new GeocodeAddress(new LatLonPoint(d.lat, d.lon)));
            if (listener != null) listener.onGeocodeSearched(new GeocodeResult(points), SUCCESS);
        });
    }

    private static String nz(String s) { return s == null ? "" : s; }
}
