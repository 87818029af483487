/*
 * Shows the failure message in a non-cancelable alert with a single confirm button, over the order
 * activity.
 */
package com.dordanix.yuerduo.activity.order

import com.dorbeza.lightdialog.alert.AlertView

class ConformOrderFailureRunnable(private val activity: MyOrderDiscountAddActivity,private val msg: String) : Runnable {
    override fun run() {
        AlertView("提示", msg.toString(), "确定",
                null, null, activity, AlertView.Style.Alert, null
        ).apply {
            setCancelable(false)
        }.show()
    }
}
