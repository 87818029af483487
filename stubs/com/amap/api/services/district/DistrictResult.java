// Stand-in for the AMap search SDK (com.amap.api.services): only the members this app calls.
package com.amap.api.services.district;

import java.util.ArrayList;

public class DistrictResult {
    private final ArrayList<DistrictItem> district;

    DistrictResult(ArrayList<DistrictItem> district) { this.district = district; }

    public ArrayList<DistrictItem> getDistrict() { return district; }
}
