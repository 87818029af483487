/*
 * Singleton no-op callback typed (CameraLayout, BillLineX?) -> Unit; a null BillLineX is accepted
 * and ignored like any other.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.camera.CameraLayout

object BillCameraBillLineXAction: ((@ParameterName(name = "_this") CameraLayout, BillLineX?) -> Unit) {
    override fun invoke(p1: CameraLayout, p2: BillLineX?) {
        // Default initializer: leaves the layout unchanged
    }
}
