package com.dordanix.yuerduo.activity.facility

import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

internal class LocationPermissionItemClickListener(val activity: InspectionPointAddActivity, private val alertView: Ref.ObjectRef<AlertView?>) : OnItemClickListener {

    override fun onItemClick(o: Any, position: Int) {

        // Attached before dismiss() so the handler receives the clicked position.
        alertView.element?.setOnDismissListener((LocationPermissionDismissListener(this, position)))
        alertView.element?.dismiss()
    }

}
