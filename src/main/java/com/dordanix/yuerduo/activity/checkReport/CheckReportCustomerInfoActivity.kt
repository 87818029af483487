/*
 * Shows a customer's details for an inspection report and lets the inspection start only when the
 * device is close enough to that customer. onCreate reads the customer and channel id from the
 * intent, then getVisitInfo fetches the inspection strategy. Only after that request succeeds are
 * the map and start buttons wired and the labels filled, so the strategy's distance threshold is
 * set before any button can read it. Pressing start takes a location fix, runs the distance check
 * inside an Observable and opens the plan screen for a result. A RESULT_OK from the plan screen
 * closes this screen with the same result.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.MarkCustomerOnMap
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.extention.bindPhoneCall
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import rx.Observable

/**
 * 检查上报客户信息页面
 */

class CheckReportCustomerInfoActivity : BaseActivity() {

    /**
     * Filled from the strategy response; its distance is the allowed radius, compared against the
     * scaled distance to the customer.
     */
    var checkReportStrategyBean: CheckReportStrategyBean? = null
    var customer: ChannelRelationBean? = null
    /**
     * Zero when the extra is absent; the page loads only if this or the customer is present.
     */
    var channelid = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_info)
        customer = intent.getSerializableExtra("customer") as? ChannelRelationBean
        channelid = intent.getIntExtra("channelid", 0)
        if (titleStr.isNullOrEmpty()) {
            titleStr = "检查上报"
        }
        // Exits only when both are missing. A nonzero channelid with a null customer still loads
        // the page, but then both buttons just toast and the labels stay empty.
        if (customer == null&&channelid == 0) {
            toast("数据异常")
            finish()
            return
        }
        // Reuses the visit layout and relabels its start button for inspection.
        findViewById<Button>(R.id.bt_start_visit).text = "开始检查"
        findViewById<TextView>(R.id.topBar_title).text = titleStr
        findViewById<ImageView>(R.id.topBar_right_img).visibility = View.VISIBLE
        // 加载页面内容
        getVisitInfo()

    }

    /**
     * Called from onCreate and again from the retry choice on failure; each successful call
     * reattaches the click listeners and refills the labels.
     */
    internal fun getVisitInfo() {
        val url = URLConstant.MARKET_INSPECT_PLAN_STRATEGY
        HttpCall.request(this, url, null, object : GsonDialogHttpCallback<CheckReportStrategyBean>(this@CheckReportCustomerInfoActivity, "正在获取策略") {
            override fun onSuccess(result: ResultHolder<CheckReportStrategyBean>) {
                super.onSuccess(result)
                checkReportStrategyBean = result.data

                (findViewById<View>(R.id.topBar_right_img).onClick {
                    if (customer == null) {
                        toast("没有位置信息")
                        return@onClick
                    }
                    startActivity<MarkCustomerOnMap>(
                            "lat" to customer!!.lat,
                            "lon" to customer!!.lon,
                            "district" to (customer!!.companyAddress ?: ""),
                            "address" to customer!!.companyAddressDetail)
                })

                findViewById<View>(R.id.bt_start_visit).onClick {
                    if (customer == null) {
                        toast("没有位置信息")
                        return@onClick
                    }

                    // The emission happens inside the location callback, so the subscriber acts
                    // once per usable fix. Permission errors and failed fixes only show a toast
                    // and emit nothing.
                    Observable.create(Observable.OnSubscribe<LocResult> { subscriber ->
                        getLocation(this@CheckReportCustomerInfoActivity, true) { location ->
                            if (location?.errorCode == 12) {
                                toast("定位权限请求失败")
                            } else if (location != null && location.isSuccess.orFalse()) {

                                // The distance is multiplied by 1000 to compare with the threshold
                                // shown in metres. For example, 0.25 becomes 250, which passes a
                                // 300 threshold and fails a 200 one.
                                val distance = MapUtil.GetDistance(location.lat, location.lon, customer!!.lat, customer!!.lon) * 1000
                                // A distance equal to the threshold counts as within range; only a
                                // strictly greater value fails.
                                if (distance > checkReportStrategyBean!!.distance) {
                                    subscriber?.onNext(LocResult(false, location))
                                } else {
                                    subscriber?.onNext(LocResult(true, location))
                                }

                            } else {
                                toast("定位失败，请稍后重试。")
                            }
                        }

                    }).subscribe { result: LocResult? ->
                        if (result!!.success) {
                            // Request code 1001 goes with onActivityResult below, which checks
                            // only the result code.
                            startActivityForResult<CheckReportPlanActivity>(1001,
                                    "location" to result.location,
                                    "channel" to customer!!)
                        } else {
                            toast("距离客户超过" + checkReportStrategyBean?.distance + "米")
                        }
                    }
                }
                // Labels fall back to empty text when the customer or a field is null.
                findViewById<TextView>(R.id.label1).text = customer?.channelCompanyName ?: ""
                findViewById<TextView>(R.id.label2).text = customer?.companyAddressDetail ?: ""
                findViewById<TextView>(R.id.label3).text = customer?.contactsName ?: ""
                findViewById<TextView>(R.id.label4).text = customer?.contactsPhone ?: ""
                // Makes the contact phone tappable for calling, like the fixed line further down.
                findViewById<TextView>(R.id.label4).bindPhoneCall()
                findViewById<View>(R.id.line1).visibility = View.GONE

                // Each optional field below follows one rule: a null or empty value hides its
                // whole row, and otherwise the text is shown.
                val attributionsName = customer?.attributionsName
                if (attributionsName.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_attributionsType).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_attributionsName).text = attributionsName ?: ""
                }
                val businessLicence = customer?.businessLicenceNumber
                if (businessLicence.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.businessLicence_LL).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.businessLicence_Tv).text = businessLicence ?: ""
                }
                val fixed_phone = customer?.fixedTelephone
                if (fixed_phone.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.fixed_phone_LL).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.fixed_phone_Tv).text = fixed_phone ?: ""
                    findViewById<TextView>(R.id.fixed_phone_Tv).bindPhoneCall()

                }

                val groupName = customer?.groupName
                if (groupName.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.groupName_LL).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.groupName_Tv).text = groupName ?: ""
                }

                val attrName = customer?.attrName
                if (attrName.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.attrName_LL).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.attrName_Tv).text = attrName ?: ""
                }

                val channelTypeName = customer?.channelTypeName
                if (channelTypeName.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.channelTypeName_LL).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.channelTypeName_Tv).text = channelTypeName ?: ""
                }

            }

            // The progress dialog is dismissed at once, then the user chooses: index 1 retries
            // getVisitInfo, and any other choice closes the screen.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                msvProgressHUD.dismissImmediately()
                alert(this@CheckReportCustomerInfoActivity, "提示", msg, "取消", "重试") { index, _ ->
                    if (index == 1) {
                        getVisitInfo()
                    } else {
                        finish()
                    }
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK, whatever the request code, is passed back to the caller and ends this
        // screen, so a finished plan also closes the customer page.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
