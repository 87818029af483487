package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class MapClick(val binder: MapBinder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        with(binder.creator.testUi.activity) {
            // Passes lat/lon and locLat/locLon as four separate extras; the result returns under
            // TYPE_AMAP.
            startActivityForResult<InspectionAmapActivity>(TowerAddActivity.TYPE_AMAP,
                    "lat" to lat,
                    "lon" to lon, "locLat" to locLat, "locLon" to locLon)

        }
    }
}
