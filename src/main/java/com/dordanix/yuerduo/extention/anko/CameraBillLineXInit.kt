/*
 * Singleton callback for a CameraLayout and a nullable BillLineX; invoking it changes neither
 * argument.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.camera.CameraLayout

object CameraBillLineXInit : (CameraLayout, BillLineX?) -> Unit {
    override fun invoke(layout: CameraLayout, line: BillLineX?) {

    }
}
