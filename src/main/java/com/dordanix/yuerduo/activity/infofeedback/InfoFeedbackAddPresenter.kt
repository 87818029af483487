/*
 * Runs the feedback form: when created it asks for the device location and closes the activity if
 * locating fails. It looks up the bill and the "commit" button and changes the button to match the
 * bill. On click it checks required fields, then either returns the filled bill to the caller or
 * posts it, with the location, to the server. isCalling and httpCall are set while a post is in
 * flight, so onKeyDown can cancel it.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View

import com.google.gson.Gson
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.BillDefineX
import com.dordanix.yuerduo.extention.anko.commitBillX
import com.dordanix.yuerduo.net.GsonProgressHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.test.BasePresenter
import com.orhanobut.logger.Logger

import java.io.Serializable

import okhttp3.Call

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class InfoFeedbackAddPresenter(activity: Activity, billDefine: BillDefineX?) : BasePresenter(activity) {
    /**
     * The in-flight submit request, kept so the back key can cancel it and onFailure can tell a
     * cancellation from an error.
     */
    var httpCall: Call? = null
    /**
     * True from the start of a submit until onFinish, which is the window in which back cancels
     * instead of leaving.
     */
    var isCalling = false

    var location: LocationBean? = null

    init {
        // The form cannot work without a location, so error code 12 (shown as a permission
        // failure) and any other failure both close the activity.
        getLocation(activity, true) { locationBean: LocationBean? ->
            when {
                locationBean?.errorCode == 12 -> {
                    toast("定位权限请求失败")
                    finish()
                }
            locationBean?.isSuccess.orFalse() -> location = locationBean
            else -> {
                toast("定位失败")
                finish()
            }
        }
    }

    val bill = bill("infoFeedbackBill")
    // On a missing bill the activity is finished, and the safe calls below keep the rest of init
    // from failing.
    if(bill == null) {
        activity.toast("单据定义异常")
        activity.finish()
    }

    bill?.billDefine?.itemList?.forEach {
        if (it.define["funcId"] != null && !it.define["funcId"].toString().isNullOrBlank()) {
            it.define["jsonParam"]
        }
    }

    // With no postUrl the click only returns data to the caller, so the button reads "完成" instead
    // of submitting.
    if(bill?.billDefine?.postUrl.isNullOrBlank())
        button(id = "commit")?.text = "完成"

    // A bill that is not editable gets no commit button at all.
    if(bill != null && !(bill.billDefine?.editable as Boolean))
        button(id = "commit")?.visibility = View.GONE

    button(id = "commit")?.apply {
        onClick {
            bill?.apply {
                // The data label lets the Intent block below refer to the built data rather than
                // the Intent.
                buildData().apply data@{
                    if (checkNecessaryFiled(activity)) {
                        if (postUrl.isNullOrBlank()) {
                            Intent().apply {
                                putExtra("billDefine", this@data as Serializable)
                                activity.setResult(Activity.RESULT_OK, this)
                            }
                            activity.finish()
                        } else {
                            Logger.i("bill: ${Gson().toJson(this)}")
                            isCalling = true
                            // The location is sent as JSON under the key "location", next to the
                            // bill data.
                            val exParam = hashMapOf("location" to Gson().toJson(location ?: ""))
                            // The request URL is ServiceHost with postUrl appended.
                            httpCall = commitBillX(activity, URLConstant.ServiceHost + (billDefine?.postUrl
                                    ?: ""), this, exParam,
                                    object : GsonProgressHttpCallback<BaseBean>(activity, "正在提交") {
                                        override fun onSuccess(result: ResultHolder<BaseBean>) {
                                            super.onSuccess(result)
                                            activity.toast("提交成功")
                                            // RESULT_OK with no data tells the caller the server
                                            // accepted the feedback.
                                            activity.setResult(Activity.RESULT_OK)
                                            activity.finish()
                                        }

                                        override fun onFailure(msg: String, errorCode: Int) {
                                            super.onFailure(msg, errorCode)
                                            // A cancel started by the back key also ends up here,
                                            // so it gets its own message instead of the server's.
                                            if (httpCall != null && httpCall!!.isCanceled)
                                                activity.toast("取消提交")
                                            else activity.toast(msg)
                                        }

                                        override fun onFinish() {
                                            super.onFinish()
                                            // Clears the flag after both success and failure, so
                                            // back works normally again.
                                            isCalling = false
                                        }
                                    })
                        }
                    }
                }
            }
        }
    }
}

/**
 * A back press during a submit cancels the request and is consumed; otherwise false lets the
 * activity handle the key.
 */
fun onKeyDown(keyCode: Int, event: KeyEvent?) = if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
    httpCall?.cancel()
    true
} else false
}
