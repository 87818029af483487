/*
 * Drives the work-report form. On construction it requests the device location, finds the bill and
 * the commit button by id, and wires a click handler that validates the form. Valid data is then
 * either returned to the caller or posted to the server. isCalling and httpCall are shared by the
 * click handler, the HTTP callback and onKeyDown, so pressing Back during an upload cancels the
 * request instead of leaving the screen.
 */
package com.dordanix.yuerduo.activity.workReport

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View

import com.google.gson.Gson
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.BillDefineX
import com.dordanix.yuerduo.extention.anko.commitBillX
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonProgressHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.test.BasePresenter
import com.orhanobut.logger.Logger

import java.io.Serializable

import okhttp3.Call

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class WorkReportAddPresenter(activity: Activity, billDefine: BillDefineX?) : BasePresenter(activity) {

	var isCalling = false

	var httpCall : Call ? = null

	var location: LocationBean? = null

	init {
		// Any location failure closes the screen; a successful fix is stored in location and later
		// sent along with the bill.
		getLocation(activity, true) { loc ->
			when {
				//没有权限
				loc?.errorCode == 12 -> {
					toast("定位权限请求失败")
					finish()
				}
				loc?.isSuccess.orFalse() -> location = loc
				else -> {
					toast("定位失败")
					finish()
				}
			}
		}
		val bill = bill("workReportBill")
		if (bill == null) {
			activity.toast("单据定义异常")
			activity.finish()
		}
		// Without a postUrl the button only hands the data back locally, so it gets a different
		// label.
		if (bill?.billDefine?.postUrl.isNullOrBlank()) {
			button("commit")?.run { text = "完成" }
		}
		// Bills that are not editable hide the commit button entirely.
		if (bill != null && !(bill.billDefine?.editable as Boolean)) {
			button("commit")?.run { visibility = View.GONE }
		}
		button("commit")?.run {
			onClick {
				if (bill != null) {
					val billData = bill.buildData()
					if (billData.checkNecessaryFiled(activity)) {
						// With no postUrl, the built data goes back to the calling activity with
						// RESULT_OK, as a Serializable extra under "billDefine".
						if (billData.postUrl.isNullOrBlank()) {
							val intent = Intent()
							intent.putExtra("billDefine", billData as Serializable)
							activity.setResult(Activity.RESULT_OK, intent)
							activity.finish()
						} else {
							Logger.i("bill: ${Gson().toJson(billData)}" )
							isCalling = true
							val gson = Gson()

							// The URL joins ServiceHost with the constructor's billDefine postUrl
							// rather than the built data's. Location is sent as JSON, and an empty
							// string is serialized if no fix has arrived yet.
							httpCall = commitBillX(activity, URLConstant.ServiceHost + (billDefine?.postUrl ?: ""),
									billData, hashMapOf("location" to gson.toJson(location?: "")),
							object : GsonProgressHttpCallback<BaseBean>(activity, "正在提交") {
								override fun onSuccess(result: ResultHolder<BaseBean>) {
									super.onSuccess(result)
									activity.toast("提交成功")
									activity.setResult(Activity.RESULT_OK)
									activity.finish()
								}

								override fun onFailure(msg: String, errorCode: Int) {
									super.onFailure(msg, errorCode)
									when {
										// A cancel triggered from onKeyDown arrives here as a
										// failure, so it gets its own message instead of the
										// server text.
										httpCall?.isCanceled ?: false -> activity.toast("取消提交")
										else -> activity.toast(msg)
									}
								}

								override fun onFinish() {
									super.onFinish()
									// Clearing isCalling in onFinish, after success or failure,
									// lets Back exit normally again.
									isCalling = false
								}
							})
						}
					}
				}
			}
		}
	}

	fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		return when {
			// Back is consumed only while a request is in flight, and it cancels that request;
			// otherwise false lets the activity handle the key.
			keyCode == KeyEvent.KEYCODE_BACK && isCalling -> {
				httpCall?.cancel()
				true
			}
			else -> false
		}
	}

}
