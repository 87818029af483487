/*
 * Handles the HTTP response of a defect-report submit. On success it toasts "上报成功" (report
 * succeeded), sets RESULT_OK on the owning activity and finishes it. On failure it toasts a cancel
 * notice or the server message. onFinish clears the activity's isCalling flag. Each override calls
 * super first, so the base dialog callback runs before these steps.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import com.dordanix.yuerduo.bean.CustomerDistributionBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.toast

class TestActivityUICommitCallback(private val ui: DefectReportingActivity.TestActivityUI,
                                   private val context: AnkoContext<*>,
                                   activity: Activity, tag: String?) : GsonDialogHttpCallback<CustomerDistributionBean>(activity, tag) {
    override fun onSuccess(result: ResultHolder<CustomerDistributionBean>) {
        super.onSuccess(result)
        context.ctx.toast("上报成功")
        // RESULT_OK tells the screen that started the report that it was submitted.
        ui.activity.setResult(Activity.RESULT_OK)
        ui.activity.finish()
    }

    override fun onFailure(msg: String, errorCode: Int) {
        super.onFailure(msg, errorCode)
        // A null httpCall counts as not cancelled, so the given msg is shown.
        if (ui.activity.httpCall?.isCanceled ?: false) {
            activity.toast("取消上报")
        } else {
            activity.toast(msg)
        }
    }

    override fun onFinish() {
        super.onFinish()
        // Resetting isCalling here means the activity no longer treats a submit as in progress.
        ui.activity.isCalling = false
    }

}
