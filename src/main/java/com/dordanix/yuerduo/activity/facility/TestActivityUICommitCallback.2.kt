package com.dordanix.yuerduo.activity.facility

import android.app.Activity

import com.dordanix.yuerduo.bean.CustomerDistributionBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.toast

class TestActivityUICommitCallback(private val ui: InspectionPointAddActivity.TestActivityUI, private val anko: AnkoContext<InspectionPointAddActivity>, activity: Activity, tag: String) : GsonDialogHttpCallback<CustomerDistributionBean>(activity, tag) {
    override fun onSuccess(result: ResultHolder<CustomerDistributionBean>) {
        super.onSuccess(result)
        // Result 0 shows the server's msg and keeps the screen open; any other value returns
        // RESULT_OK and closes it.
        if (result.result == 0) {
            anko.ctx.toast(result.msg)
        } else {
            anko.ctx.toast("采集成功")
            ui.activity.setResult(Activity.RESULT_OK)
            ui.activity.finish()
        }
    }

    override fun onFailure(msg: String, errorCode: Int) {
        super.onFailure(msg, errorCode)
        // A cancelled call arrives here too; a null httpCall counts as not cancelled.
        if (ui.activity.httpCall?.isCanceled ?: false) {
            activity.toast("取消提交")
        } else {
            activity.toast(msg)
        }
    }

    override fun onFinish() {
        super.onFinish()
        ui.activity.calling = false
    }
}
