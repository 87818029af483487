/*
 * Singleton no-op callback typed (CameraLayout, BillLine) -> Unit; invoking it reads and changes
 * neither argument.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLine
import com.dordanix.yuerduo.widget.camera.CameraLayout

object BillCameraBillLineAction: ((@ParameterName(name = "_this") CameraLayout, BillLine) -> Unit) {
    override fun invoke(p1: CameraLayout, p2: BillLine) {
        // Default initializer: leaves the layout unchanged
    }
}
