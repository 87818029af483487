/*
 * Shows a facility's details and lets the user start an inspection or supervision visit for it.
 * onCreate reads the launch extras and calls getVisitInfo, which loads the channel detail, last
 * visit record and strategy, fills the labels and installs the click handlers. The start button
 * takes a location fix and checks distance when the strategy asks for it. It then opens
 * VisitDetailNewActivity, first fetching server time when not in plan mode, or submits a bare
 * record through uploadData when there is no strategy. A RESULT_OK from the child screen or the
 * upload is passed back to the caller and closes this screen.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.MarkInspectionCustomerOnMap
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.ChannelVisitDetailBean
import com.dordanix.yuerduo.bean.LocalVisitInfoBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonProgressHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.PreferenceUtil
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_facility_inspection_info.*
import rx.Observable
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

open class FacilityInspectionInfoActivity : BaseActivity() {
    /**
     * Facility passed in by the caller; when present its channelid takes precedence over the
     * channelid field in the detail request.
     */
    var customer: ChannelRelationBean? = null
    var from: String? = null
    /**
     * Fallback channel id used when no customer bean is passed; 0 means absent.
     */
    var channelid = 0
    /**
     * Role code as a string; "2" and "1" pick the button and last-visit labels, and it is
     * forwarded to every request and to the child screen.
     */
    var roleType = ""
    /**
     * Plan mode needs a visit strategy to start and skips the server-time request.
     */
    var isPlan = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facility_inspection_info)
        customer = intent.getSerializableExtra("customer") as? ChannelRelationBean
        channelid = intent.getIntExtra("channelid", 0)
        from = intent.getStringExtra("from")
        roleType = intent.getStringExtra("roleType")
        isPlan = intent.getBooleanExtra("isPlan", false)
        val topBarTitle = titleStr
        if (topBarTitle.isNullOrEmpty())
            setTitleStr("设施巡检")
        // At least one of customer or a non-zero channelid is required to build the detail
        // request, so the screen closes otherwise.
        if (customer == null && channelid == 0) {
            toast("数据异常")
            finish()
            return
        }
        tv_title1.setText("设施地址：")
        tv_title2.setText("基站类型：")

        // Any role other than "1" or "2" keeps the button text from the layout.
        if (roleType == 2.toString()) {
            bt_start_visit.setText("开始巡检")

        } else if (roleType == 1.toString()) {
            bt_start_visit.setText("开始监理")
        }
        findViewById<LinearLayout>(R.id.ll_attributionsType).visibility = View.VISIBLE
        topBar_title.setText(getTitleStr())
        topBar_right_img.visibility = View.VISIBLE
        getVisitInfo()
    }

    /**
     * Result of the location step: success is false only when the fix lies farther from the
     * facility than the strategy's range1.
     */
    private class LocResult(val success: Boolean, val location: LocationBean)

    /**
     * Fetches the visit detail for the channel and builds the screen from it; it runs again on
     * retry, and then re-installs the click handlers on the same views.
     */
    internal fun getVisitInfo() {
        val params = HashMap<String, String>()
        if (customer != null) {
            params.put("channelId", customer!!.channelid.toString())
        } else {
            params.put("channelId", channelid.toString())
        }
        params.put("roleType", roleType)
        HttpCall.request(this@FacilityInspectionInfoActivity, URLConstant.GET_VISIT_DETAIL, params, object : GsonDialogHttpCallback<ChannelVisitDetailBean>(this@FacilityInspectionInfoActivity, "正在获取策略") {
            override fun onSuccess(result: ResultHolder<ChannelVisitDetailBean>) {
                super.onSuccess(result)
                val channelDetail = result!!.data.channelDetail
                val visitRecord = result!!.data.visitRecord
                val visitStrategy = result!!.data.visitStrategy
                // Without a strategy the button is relabelled, and a non-plan start ends in
                // uploadData instead of the detail screen.
                if (!channelDetail.hasStrategy) {
                    bt_start_visit.setText("巡检上报")
                }
                topBar_right_img.onClick {
                    if (channelDetail == null) {
                        toast("没有位置信息")
                    } else {
                        startActivity<MarkInspectionCustomerOnMap>("lat" to channelDetail.lat, "lon" to channelDetail.lon, "district" to (channelDetail.companyAddress
                                ?: ""), "address" to (channelDetail.companyAddressDetail ?: ""))
                    }
                }
                bt_start_visit.onClick {
                    // In plan mode the detail screen needs a strategy, so the start is refused
                    // here before any location request.
                    if (visitStrategy == null && isPlan) {
                        toast("没有分配策略")
                        return@onClick
                    }
                    // Wraps the callback-based location request in an Observable; an item is
                    // emitted only for a successful fix, so on error code 12 or a failed fix the
                    // subscriber below never runs and only a toast is shown.
                    Observable.create<LocResult> { t ->
                        getLocation(true) { location -> val receiver = this
                            if (location?.errorCode == 12) {
                                receiver.toast("定位权限请求失败")
                            } else if (location != null && location.isSuccess.orFalse()) {

                                if (visitStrategy != null) {
                                   // When checkPosition is false, any successful fix counts as in
                                   // range.
                                   if(!visitStrategy!!.checkPosition){
                                       // 不检查距离
                                       t.onNext(LocResult(true, location!!))
                                   }else{
                                       //检查距离
                                       val distance = 1000 * MapUtil.GetDistance(location.lat, location.lon, channelDetail.lat, channelDetail.lon)
                                       val range1 = visitStrategy.range1
                                       if (distance > range1) {
                                           t.onNext(LocResult(false, location))
                                       } else {
                                           t.onNext(LocResult(true, location))
                                       }
                                   }
                                } else {
                                    // With no strategy there is no range to check, so any fix
                                    // passes.
                                    t.onNext(LocResult(true, location))
                                }

                            } else {
                                receiver.toast("定位失败，请稍后重试。")
                            }
                        }

                    }.subscribe { result ->
                        if (result.success) {
                            // Plan visits go straight to the detail screen with timeLong 0 and no
                            // server-time call; request code 0 is not checked in onActivityResult.
                            if (isPlan!!) {
                                startActivityForResult<VisitDetailNewActivity>(0,
                                        "visitStrategy" to visitStrategy,
                                        "visitList" to visitStrategy?.visitList,
                                        "strategyId" to (channelDetail.id?.toString() ?: "-1"),
                                        "channel" to channelDetail,
                                        "location" to result.location,
                                        "from" to (from?.toString() ?: ""),
                                        "timeLong" to 0,
                                        "isPlan" to true,
                                        "roleType" to roleType
                                )
                            } else {
                                // The detail screen is opened only when both the channel flag and
                                // the strategy object are present; otherwise a record is posted
                                // directly.
                                if (channelDetail.hasStrategy && visitStrategy != null) {
                                    val params = mapOf("channelId" to channelDetail!!.channelid.toString())
                                    // Server time is fetched first so the detail screen receives
                                    // the first entry's timeLong.
                                    HttpCall.request(applicationContext, URLConstant.GET_SERVER_TIME, params, object : GsonDialogHttpCallback<TimeBean>(this@FacilityInspectionInfoActivity, "") {
                                        override fun onFailure(msg: String, errorCode: Int) {
                                            super.onFailure(msg, errorCode)
                                            toast(msg)
                                        }

                                        override fun onSuccess(result1: ResultHolder<TimeBean>) {
                                            super.onSuccess(result1);
                                            // Only result 1 opens the detail screen; any other
                                            // result does nothing beyond the base callback.
                                            if (result1?.result == 1) {
                                                startActivityForResult<VisitDetailNewActivity>(0,
                                                        "visitStrategy" to visitStrategy,
                                                        "visitList" to visitStrategy?.visitList,
                                                        "strategyId" to (channelDetail.id?.toString()
                                                                ?: "-1"),
                                                        "channel" to channelDetail,
                                                        "location" to result.location,
                                                        "isPlan" to false,
                                                        "timeLong" to result1!!.dataList[0].timeLong,
                                                        "from" to (from?.toString() ?: ""),
                                                        "roleType" to roleType
                                                )
                                            }

                                        }
                                    })

                                } else {
                                    uploadData(channelDetail, result.location)
                                }
                            }
                        } else {
                            // Reached only when the distance check failed; it reports the
                            // strategy's range1.
                            toast("距离设施超过${visitStrategy?.range1}米" ?: "")
                        }

                    }

                }
                label1.setText(channelDetail?.channelCompanyName ?: "")
                label3.setText(channelDetail?.companyAddressDetail ?: "")
                label4.setText(channelDetail?.contactsPhone ?: "")
                bt_last_visit_info.onClick {

                }

                // A visitDate of 0 or less is treated as no previous visit, hiding the time row
                // and the last-visit button.
                if (visitRecord != null && visitRecord.visitDate > 0) {
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    label5.setText(sdf.format(visitRecord.visitDate))
                    visitPreTime_ll.visibility = View.VISIBLE
                    if (roleType == "2") {
                        tv_last_visitTime.text = "上次巡检时间："
                    } else if (roleType == "1") {
                        tv_last_visitTime.text = "上次监理时间："
                    }
                } else {
                    visitPreTime_ll.visibility = View.GONE
                    bt_last_visit_info.visibility = View.GONE
                    // The divider lines are hidden only when there is neither a previous visit
                    // time nor a summary.
                    if (visitRecord?.visitPreSummary.isNullOrEmpty()) {
                        findViewById<View>(R.id.line1).visibility = View.GONE
                        findViewById<View>(R.id.line2).visibility = View.GONE
                    }
                }
                //基站类型
                if (channelDetail?.attributionsName.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_attributionsType).visibility = View.GONE
                } else {
                    tv_attributionsName.text = channelDetail?.attributionsName ?: ""
                }
                //最近巡检
                if (visitRecord?.visitPreSummary.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.visitPreSummary_LL).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.visitPreSummary_Tv).setText(visitRecord?.visitPreSummary ?: "")
                }
            }

            // After dismissing the progress HUD, the alert offers retry at index 1, which calls
            // getVisitInfo again; any other choice closes the screen.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                msvProgressHUD.dismissImmediately()
                this@FacilityInspectionInfoActivity.alert("提示", msg, "取消", "重试") { _, index, _ ->
                    if (index == 1) {
                        getVisitInfo()
                    } else {
                        finish()
                    }
                }
            }
        })

    }

    /**
     * Posts a minimal visit record for a facility without a usable strategy, stamped with the
     * current time and the serialized location fix.
     */
    fun uploadData(channelDetail: ChannelRelationBean, locationBean: LocationBean) {
        val params = HashMap<String, String>()
        params.put("channelId", channelDetail!!.channelid.toString())
        params.put("utilityField", channelDetail?.attributions.toString())
        // Start and end are taken from two separate clock reads, so they can differ by a few
        // milliseconds.
        params.put("startDate", System.currentTimeMillis().toString())
        params.put("isCheckFrequencyInfo", "2")
        params.put("endDate", System.currentTimeMillis().toString())
        // This path has no strategy, so the strategy id is empty and the bill definition is an
        // empty JSON array.
        params.put("strategyId", "")
        params.put("roleType", roleType)
        params.put("checkStrategy", "2")
        params.put("billDefine", "[]")
        // The location bean is sent as a Gson JSON string in a single form field.
        val locationStr = Gson().toJson(locationBean)
        params.put("location", locationStr)
        HttpCall.post(this@FacilityInspectionInfoActivity, URLConstant.SAVE_VISIT_DATA, params, null, object : GsonProgressHttpCallback<BaseBean>(this@FacilityInspectionInfoActivity, "正在提交") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // The local draft is kept under the channel id, as VisitDetailNewActivity saves it.
                PreferenceUtil.delete(this@FacilityInspectionInfoActivity, channelDetail.id.toString(), LocalVisitInfoBean::class.java)
                // RESULT_OK tells the caller a visit was saved, matching what onActivityResult
                // forwards from the detail screen.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onFinish() {
                super.onFinish()
            }

        })
    }

    /**
     * Any RESULT_OK from a child screen, whatever the request code, is passed back to this
     * screen's caller, and then this screen closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
