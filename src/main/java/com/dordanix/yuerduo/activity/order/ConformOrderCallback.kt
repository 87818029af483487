/*
 * Handles the order-submission response for MyOrderDiscountAddActivity. On success it shows a
 * toast, returns RESULT_OK and closes the screen. On failure it shows the message, either as a
 * delayed alert for error code 5 or as a toast for any other code.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.os.Handler

import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder

import org.jetbrains.anko.toast

class ConformOrderCallback(private val activity: MyOrderDiscountAddActivity, context: Activity, tag: String) : GsonDialogHttpCallback<BaseBean>(context, tag) {

    override fun onSuccess(result: ResultHolder<BaseBean>) {
        super.onSuccess(result)
        activity.toast("提交成功")
        // RESULT_OK goes back to whichever activity started this one for a result.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onFailure(msg: String, errorCode: Int) {
        super.onFailure(msg, errorCode)
        when (errorCode) {
            5 -> {
                // The alert is posted 500 ms later on the current thread's Looper, after
                // super.onFailure has already returned.
                Handler().postDelayed(ConformOrderFailureRunnable(activity as MyOrderDiscountAddActivity, msg), 500)
            }
            else -> {
                activity.toast(msg)
            }
        }
    }
}
