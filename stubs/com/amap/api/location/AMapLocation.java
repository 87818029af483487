// Stand-in for the AMap location SDK (com.amap.api.location): only the members this app calls.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode, locationType;
    String errorInfo = "", locationDetail = "", address = "", country = "", province = "", city = "", district = "",
            cityCode = "", adCode = "", poiName = "";
    AMapLocationQualityReport qualityReport;

    AMapLocation(String provider) { super(provider); }

    AMapLocation(Location fix) { super(fix); }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getLocationDetail() { return locationDetail; }
    /** 1 for a GPS fix, 5 for a network fix, 0 when there is none. */
    public int getLocationType() { return locationType; }
    public String getAddress() { return address; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
    public String getPoiName() { return poiName; }
    public int getSatellites() { return getExtras() == null ? 0 : getExtras().getInt("satellites"); }
    public AMapLocationQualityReport getLocationQualityReport() { return qualityReport; }

    static String nz(String s) { return s == null ? "" : s; }
}
