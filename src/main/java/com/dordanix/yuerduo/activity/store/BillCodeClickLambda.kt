/*
 * Handles a tap on the bill-code scan control: if camera permission is missing it asks for it,
 * using a request code taken from the view's hash; otherwise it starts a scan through ScanHelper,
 * or shows a failure toast when the activity's isCamera flag is false.
 */
package com.dordanix.yuerduo.activity.store

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import com.dorbeza.zxing.ScanHelper
import org.jetbrains.anko.toast

internal class BillCodeClickLambda(private val view: View,private val activity: StoreAddActivity) : Function1<View?, Unit> {
    override fun invoke(it: View?){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Masking keeps the code within 16 bits, as support-library activities require; a hash
            // of 0x12345678 gives 0x5678, which the permission-result handler recomputes to match.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), view.hashCode() and 0xffff);
        } else {
            if (!activity.isCamera) {
                activity.toast("相机权限请求失败")
            } else {
                ScanHelper.capture(activity)
            }
        }

    }
}
