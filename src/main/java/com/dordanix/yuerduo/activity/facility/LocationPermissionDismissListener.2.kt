package com.dordanix.yuerduo.activity.facility

import android.content.Intent
import android.provider.Settings
import com.dorbeza.lightdialog.common.listener.OnDismissListener

internal class LocationPermissionDismissListener(private val clickListener: LocationPermissionItemClickListener, private val i: Int) : OnDismissListener {
    /**
     * Runs after the dialog is gone, so settings opens or the activity finishes only after
     * dismissal.
     */
    override fun onDismiss(o: Any?) {
        // -1 is the cancel position of the dialog
        if (i != -1) {
            // The result returns under REQUEST_CODE_LOCATION_SETTINGS.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            clickListener.activity.startActivityForResult(intent, this.clickListener.activity.REQUEST_CODE_LOCATION_SETTINGS);
        } else {
            clickListener.activity.finish()
        }
    }
}
