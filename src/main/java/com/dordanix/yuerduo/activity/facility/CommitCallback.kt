/*
 * Handles the server reply to a commit whose body is a CustomerDistributionBean. On success, a
 * result code of 0 shows the server message; any other code closes the activity with RESULT_OK. On
 * failure, a cancelled call is told apart from other errors. onFinish clears the activity's
 * isCalling flag.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import com.dordanix.yuerduo.bean.CustomerDistributionBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.toast

class CommitCallback(private val owner: CollectUi, private val ankoContext: AnkoContext<*>, activity: Activity, tag: String) : GsonDialogHttpCallback<CustomerDistributionBean>(activity, tag) {

    override fun onSuccess(result: ResultHolder<CustomerDistributionBean>) {
        // The superclass handler runs before either branch can toast or finish the activity.
        super.onSuccess(result)
        // 0: show the server's message; any other code closes the page as saved
        if (result.result == 0) {
            ankoContext.toast(result.msg)
        } else {
            ankoContext.toast("采集成功")
            owner.activity.setResult(Activity.RESULT_OK)
            owner.activity.finish()
        }
    }


    override fun onFailure(msg: String, errorCode: Int) {
        super.onFailure(msg, errorCode)
        // Cancellation is read from the activity's httpCall, not from msg or errorCode, so a
        // cancelled request shows the cancel toast instead of the error text.
        if (owner.activity.httpCall?.isCanceled == true) {
            activity.toast("取消提交")
        } else {
            activity.toast(msg)
        }
    }

    override fun onFinish() {
        super.onFinish()
        // The flag is reset here rather than in onSuccess or onFailure, so neither branch has to
        // clear it.
        owner.activity.isCalling = false
    }
}
