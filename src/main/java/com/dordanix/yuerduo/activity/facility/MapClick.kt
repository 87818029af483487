/*
 * Opens InspectionAmapActivity for a TYPE_AMAP result and passes the activity's lat, lon, locLat
 * and locLon as extras under those same names, with no null fallback applied here.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class MapClick(private val owner: MapBinder) : Function1<View?, Unit> {
    override fun invoke(p1: View?) {
        owner.owner.owner.activity.startActivityForResult<InspectionAmapActivity>(BaseStationAddActivity.TYPE_AMAP, "lat" to owner.owner.owner.activity.lat, "lon" to owner.owner.owner.activity.lon, "locLat" to owner.owner.owner.activity.locLat, "locLon" to owner.owner.owner.activity.locLon)
    }
}
