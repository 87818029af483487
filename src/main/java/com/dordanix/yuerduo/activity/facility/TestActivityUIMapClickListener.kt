/*
 * On click, starts InspectionAmapActivity for a result under request code TYPE_AMAP.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class TestActivityUIMapClickListener(private val binder: TestActivityUIMapBinder) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        // Sends the activity's lat, lon, locLat and locLon values as extras under their same
        // names.
        binder.form.ui.activity.startActivityForResult<InspectionAmapActivity>(InspectionPointAddActivity.TYPE_AMAP, "lat" to binder.form.ui.activity.lat, "lon" to binder.form.ui.activity.lon, "locLat" to binder.form.ui.activity.locLat, "locLon" to binder.form.ui.activity.locLon)
    }
}
