/*
 * Routes an item click on the referenced alert into a dismiss listener carrying the clicked
 * position, so the follow-up work runs once the alert is dismissed.
 */
package com.dordanix.yuerduo.activity.facility

import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

@Suppress("IncorrectParentName")
internal class LocationPermissionItemClick(
        val activity: TowerAddActivity,
        val alertView: Ref.ObjectRef<out AlertView?>
) : OnItemClickListener {
    override fun onItemClick(`object`: Any?, position: Int) {
        // Registered before dismiss so that the dismissal reaches this listener.
        alertView.element?.setOnDismissListener(LocationSettingsDismiss(this, position))
        alertView.element?.dismiss()
    }
}
