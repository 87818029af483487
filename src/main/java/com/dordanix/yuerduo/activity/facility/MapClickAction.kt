/*
 * Starts InspectionAmapActivity for a result under TYPE_AMAP when clicked, passing the activity's
 * coordinates.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class MapClickAction(private val binder: MapFieldBinder) : (View?) -> Unit {
    /**
     * lat, lon, locLat and locLon are read at click time and sent under four separate keys.
     */
    override fun invoke(view: View?) {
        with(binder.activity) {
            startActivityForResult<InspectionAmapActivity>(
                    BollardAddActivity.TYPE_AMAP,
                    "lat" to lat,
                    "lon" to lon,
                    "locLat" to locLat,
                    "locLon" to locLon
            )
        }
    }
}
