/*
 * After the alert closes, either opens the system location settings for a result or finishes the
 * activity, depending on the clicked position.
 */
package com.dordanix.yuerduo.activity.facility

import android.content.Intent
import com.dorbeza.lightdialog.common.listener.OnDismissListener

@Suppress("IncorrectParentName")
internal class LocationSettingsDismiss(
        private val outer: LocationPermissionItemClick,
        private val i: Int): OnDismissListener {
    override fun onDismiss(`object`: Any?) {
        // Position -1 finishes the activity; any other position opens the settings screen.
        if (i != -1)
            outer.activity.apply {
                val locationIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS)
            }
        else outer.activity.finish()
    }
}
