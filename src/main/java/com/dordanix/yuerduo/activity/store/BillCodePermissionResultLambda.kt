/*
 * Handles the camera permission result for the bill-code scan: only results whose code matches the
 * view's masked hash are handled, then the scanner starts or a failure toast is shown.
 */
package com.dordanix.yuerduo.activity.store

import android.content.pm.PackageManager
import android.view.View
import com.dorbeza.zxing.ScanHelper
import org.jetbrains.anko.toast

internal class BillCodePermissionResultLambda(private val view: View,private val activity: StoreAddActivity)
    : Function3<Int, Array<out String>, IntArray, Unit> {
    override fun invoke(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code is derived from the scan view's hash
        if (view.hashCode() and 0xffff == requestCode) {
            // Only CAMERA is requested, so exactly one granted entry means success; an empty
            // result array counts zero and falls to the toast.
            val size = grantResults.filter { it == PackageManager.PERMISSION_GRANTED }.size
            if (size == 1) {
                ScanHelper.capture(activity)
            } else {
                activity.toast("相机权限请求失败")
            }
        }
    }
}
