package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import com.dordanix.yuerduo.bean.CustomerDistributionBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.toast

class CommitCallback(private val owner: BollardAddActivity, private val anko: AnkoContext<*>, activity: Activity, message: String) : GsonDialogHttpCallback<CustomerDistributionBean>(activity, message) {
    override fun onSuccess(result: ResultHolder<CustomerDistributionBean>) {
        super.onSuccess(result)
        // A result of 0 is the failure case and shows the server's message; any other value counts
        // as success, returning RESULT_OK and closing the form.
        if (result.result == 0) {
            anko.ctx.toast(result.msg)
        } else {
            anko.ctx.toast("采集成功")
            owner.setResult(Activity.RESULT_OK)
            owner.finish()
        }
    }

    override fun onFailure(msg: String, errorCode: Int) {
        super.onFailure(msg, errorCode)
        // A call cancelled by the user reports the cancellation instead of the error
        if (owner.httpCall != null && owner.httpCall!!.isCanceled) {
            activity.toast("取消提交")
        } else {
            activity.toast(msg)
        }
    }

    override fun onFinish() {
        super.onFinish()
        // Clear the in-flight flag so another submit can start.
        owner.isCalling = false
    }
}
