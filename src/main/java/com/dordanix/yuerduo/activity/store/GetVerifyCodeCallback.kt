/*
 * Handles the verification-code request for StoreAddInfoActivity. A failure becomes a
 * non-cancelable alert or a toast, depending on the message text. A success stores the returned
 * code on the activity and then starts its countdown.
 */
package com.dordanix.yuerduo.activity.store

import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.alert.AlertView
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class GetVerifyCodeCallback(val activity: StoreAddInfoActivity):
        GsonHttpCallback<CertifyCodeBean>() {
    override fun onFailure(msg: String, errorCode: Int) {
        // A PHONE_EXIST message opens a two-button dialog whose listener gets both the activity
        // and the Ref holder.
        if (msg.contains("PHONE_EXIST")) {
            // the listener reaches the dialog through this reference once it has been created
            val alert = Ref.ObjectRef<AlertView?>()
            alert.element = AlertView("提示", "该门店已在本企业存在，是否标注为[重复]门店？",
                    "否", null, arrayOf("是"), activity, AlertView.Style.Alert,
                    MarkRepeatStoreItemClickListener(activity, alert))
            alert.element?.setCancelable(false)
            alert.element?.show()
        } else if (msg.contains("手机")) {
            val alert = Ref.ObjectRef<AlertView?>()
            alert.element = AlertView("提示", msg, "确定", null, null,
                    activity, AlertView.Style.Alert, DismissAlertItemClickListener(alert))
            alert.element?.setCancelable(false)
            alert.element?.show()
        } else {
            activity.toast(msg)
        } 
    }

    override fun onSuccess(result: ResultHolder<CertifyCodeBean>) {
        // A result value of 0 counts as a failure even here; the server message is shown, or the
        // fallback text when msg is null.
        if (result.result==0) {
            activity.toast(result.msg ?: "连接服务器失败")
        } else {
            // The code is stored before the countdown starts.
            activity.code = result.data.codeKay
            activity.doCountdown()
        }
    }
}
