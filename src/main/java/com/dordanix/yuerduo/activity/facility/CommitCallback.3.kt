package com.dordanix.yuerduo.activity.facility

import android.app.Activity

import com.dordanix.yuerduo.bean.CustomerDistributionBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.toast

class CommitCallback(val outer: TowerAddActivity.TestActivityUI, val ankoContext: AnkoContext<*>,
                     activity: Activity, url: String)
    : GsonDialogHttpCallback<CustomerDistributionBean>(activity, url) {
    /**
     * Clears the activity's calling flag once the request ends, before any subclass handling here.
     */
    override fun onFinish() {
        super.onFinish()
        outer.activity.calling = false
    }

    override fun onSuccess(result: ResultHolder<CustomerDistributionBean>) {
        super.onSuccess(result)

        // A result of 0 toasts the server message and keeps the form open; any other value returns
        // RESULT_OK and closes the screen.
        if (result.result == 0) {
            ankoContext.toast(result.msg)
        } else {
            ankoContext.toast("采集成功")
            outer.activity.setResult(Activity.RESULT_OK)
            outer.activity.finish()
        }
    }

    override fun onFailure(msg: String, errorCode: Int) {
        super.onFailure(msg, errorCode)
        // A cancelled httpCall shows a cancel message instead of the error; a null call counts as
        // not cancelled.
        if (outer.activity.httpCall?.isCanceled ?: false) {
            activity.toast("取消提交")
        } else {
            activity.toast(msg)
        }
    }

}
