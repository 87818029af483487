/*
 * Acts once the location alert has closed. Any position other than -1 opens the system location
 * settings, and the result comes back under REQUEST_CODE_LOCATION_SETTINGS. Otherwise the activity
 * finishes.
 */
package com.dordanix.yuerduo.activity.facility

import android.content.Intent
import android.provider.Settings
import com.dorbeza.lightdialog.common.listener.OnDismissListener

internal class LocationPermissionDismissListener(private val clickListener: LocationPermissionClickListener, private val position: Int) : OnDismissListener {
    override fun onDismiss(o: Any) {
        // -1 is the cancel button of the alert
        if (position != -1) {
            val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            clickListener.activity.startActivityForResult(locationIntent, clickListener.activity.REQUEST_CODE_LOCATION_SETTINGS)
        } else {
            clickListener.activity.finish()
        }
    }
}
