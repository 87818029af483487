/*
 * Handles a choice in the location permission dialog. It attaches a dismiss listener before
 * dismissing, so the follow-up action runs only once the dialog has closed.
 */
package com.dordanix.yuerduo.activity.facility

import android.content.Intent
import android.provider.Settings
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

class LocationPermissionItemClickListener(val activity: FacilityCollectActivity,
                                          private val alertView: Ref.ObjectRef<AlertView?>)
    : OnItemClickListener {
    override fun onItemClick(o: Any?, position: Int) {
        // 点击监听
        alertView.element?.setOnDismissListener {
            // Position -1 finishes the activity. Any other position opens the system location
            // settings, and the result comes back under REQUEST_CODE_LOCATION_SETTINGS.
            if(position != -1) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                activity.startActivityForResult(intent, activity.REQUEST_CODE_LOCATION_SETTINGS)
            }else{
                activity.finish()
            }
        }
        // If the holder is still empty, neither the listener nor the dismiss runs, and the click
        // does nothing.
        alertView.element?.dismiss()
    }
}
