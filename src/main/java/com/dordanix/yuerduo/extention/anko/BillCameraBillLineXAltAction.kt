/*
 * Singleton callback typed (CameraLayout, BillLineX?) -> Unit with an empty body, so calling it
 * has no effect.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.camera.CameraLayout

object BillCameraBillLineXAltAction: ((@ParameterName(name = "_this") CameraLayout, BillLineX?) -> Unit) {
    override fun invoke(p1: CameraLayout, p2: BillLineX?) {
        // Default initializer: leaves the layout unchanged
    }
}
