/*
 * Handles a click on the location alert by attaching a dismiss listener that carries the clicked
 * position, then dismissing the alert. The follow-up therefore runs only once the alert has
 * closed.
 */
package com.dordanix.yuerduo.activity.facility

import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

internal class LocationPermissionClickListener(val activity: BollardAddActivity, private val alertView: Ref.ObjectRef<AlertView?>)
    : OnItemClickListener {
    override fun onItemClick(o: Any, position: Int) {
        alertView.element?.setOnDismissListener(LocationPermissionDismissListener(this, position))
        alertView.element?.dismiss()
    }

}
