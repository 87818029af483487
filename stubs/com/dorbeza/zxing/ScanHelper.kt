// Stand-in for the code-scanner library (com.dorbeza.zxing): asks a scanner app by intent and reads its answer.
package com.dorbeza.zxing

import android.app.Activity
import android.content.Intent

object ScanHelper {
    const val REQUEST_CODE = 0xC0DE
    const val ACTION_SCAN = "com.google.zxing.client.android.SCAN"
    const val SCAN_RESULT = "SCAN_RESULT"

    fun capture(activity: Activity) = activity.startActivityForResult(Intent(ACTION_SCAN), REQUEST_CODE)

    /** The scanned text when this is the scanner's result and it is OK, else null. */
    fun handlerData(requestCode: Int, resultCode: Int, data: Intent?): String? =
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) data?.getStringExtra(SCAN_RESULT) else null
}
