/*
 * Handles the reply to the verification-code request. A failure containing PHONE_EXIST offers to
 * mark the store as a duplicate, a failure mentioning the phone shows a blocking alert, and any
 * other failure shows a toast. A success stores the code key and starts the countdown.
 */
package com.dordanix.yuerduo.activity.store

import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/***********************************************************!
 *description 获得验证码接口调用回调
 ************************************************************/
class StoreAddActivityVerifyCodeCallback(private val storeActivity: StoreAddActivity) : GsonHttpCallback<CertifyCodeBean>() {


    override fun onFailure(msg: String, errorCode: Int) {
        // The ref exists before the dialog is built, so the listener passed to that dialog can
        // later reach and dismiss it.
        val alertView = Ref.ObjectRef<AlertView?>()
        if (msg.contains("PHONE_EXIST")) {
            alertView.element = AlertView("提示", "该门店已在本企业存在，是否标注为[重复]门店？", "否", null, arrayOf("是"), storeActivity, AlertView.Style.Alert, MarkRepeatStoreItemClickListener(storeActivity, alertView)).apply {
                setCancelable(false)
                show()
            }

        } else if (msg.contains("手机")) {
            val messageAlertView = Ref.ObjectRef<AlertView?>()
            messageAlertView.element = AlertView("提示", msg, "确定", null, null, storeActivity, AlertView.Style.Alert, OnItemClickListener { _, _ ->
                messageAlertView.element?.setOnDismissListener {}
                messageAlertView.element?.dismiss()
            }).apply {
                setCancelable(false)
                show()
            }

        } else {
            storeActivity.toast(msg)
        }
    }

    override fun onSuccess(result: ResultHolder<CertifyCodeBean>) {
        // A result of 0 counts as failure and shows the server message, or a fixed fallback text
        // when the message is null.
        if (result.result == 0) {
            storeActivity.toast(result.msg ?: "连接服务器失败")
        } else {
             storeActivity.code = result.data.codeKay
             storeActivity.doCountdown()

        }
    }

}
