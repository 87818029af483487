/*
 * Defers the chosen action of the location-permission dialog until the dialog has dismissed, then
 * either opens the system location settings for a result or closes the activity.
 */
package com.dordanix.yuerduo.activity.store

import android.content.Intent
import android.provider.Settings
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

/**********************************************************
 *@Name     StoreAddActivityLocationPermissionListener
 *@desc     缺少定位权限提示框点击回调
 **********************************************************/
class StoreAddActivityLocationPermissionListener(private val storeActivity: StoreAddActivity, private val alertView: Ref.ObjectRef<AlertView?>) : OnItemClickListener {

    override fun onItemClick(view: Any?, i: Int) {
        // The dismiss listener is installed before dismiss() is called, so the action runs once
        // the dialog is gone; index -1 finishes the activity, and every other index starts the
        // settings screen.
        alertView.element?.setOnDismissListener {
            if (i != -1) {
                val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                storeActivity.startActivityForResult(locationIntent, storeActivity.REQUEST_CODE_LOCATION_SETTINGS)
            } else {
                storeActivity.finish()
            }
        }
        alertView.element?.dismiss()
    }
}
