package com.dordanix.yuerduo.activity.store

import android.app.Activity
import com.dordanix.yuerduo.bean.CustomerDistributionBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.toast

/** Answer of the store form's submit: success closes the form with RESULT_OK; a cancelled submit says so. */
class CommitCallback(private val ui: AnkoContext<StoreAddInfoActivity>, private val owner: StoreAddInfoActivity, tag: String)
    : GsonDialogHttpCallback<CustomerDistributionBean>(owner, tag) {

    override fun onSuccess(result: ResultHolder<CustomerDistributionBean>) {
        super.onSuccess(result)
        ui.toast("提交成功")
        owner.setResult(Activity.RESULT_OK)
        owner.finish()
    }

    override fun onFailure(msg: String, errorCode: Int) {
        super.onFailure(msg, errorCode)
        owner.toast(if (owner.httpCall?.isCanceled == true) "取消提交" else msg)
    }

    override fun onFinish() {
        super.onFinish()
        owner.isCalling = false
    }
}
