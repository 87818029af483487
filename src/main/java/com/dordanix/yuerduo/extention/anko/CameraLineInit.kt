/*
 * Singleton callback for a CameraLayout and a BillLine; its empty body leaves both untouched.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLine
import com.dordanix.yuerduo.widget.camera.CameraLayout

object CameraLineInit : (CameraLayout, BillLine) -> Unit {
    override fun invoke(layout: CameraLayout, line: BillLine) {

    }
}
