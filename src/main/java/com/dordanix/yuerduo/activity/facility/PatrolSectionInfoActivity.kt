/*
 * Shows one patrol line's details and lets the user start or resume patrolling it on a map screen.
 * onCreate reads the line passed in the intent, fills the header fields, and calls getVisitInfo,
 * which loads the line's point data from the server. Only once that response arrives are the map,
 * start and last-visit click handlers bound and the previous-visit rows shown or hidden. An
 * unfinished earlier patrol triggers a dialog that either resumes it or ends it through
 * uploadEndData. A successful result from either map screen closes this screen with RESULT_OK.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.MarkCustomerOnMap
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.PatrolSectionBean
import com.dordanix.yuerduo.bean.PatrolSectionPointBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import kotlinx.android.synthetic.main.activity_patrol_section_info.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 线路详情
 */

class PatrolSectionInfoActivity : BaseActivity() {

    /**
     * Null when the intent carries no "customer" extra or one of another type, since onCreate
     * reads it with a safe cast.
     */
    var customer: PatrolSectionBean? = null

    /**
     * Server response from getVisitInfo; it stays null until that request succeeds.
     */
    var sectionBean: PatrolSectionPointBean? = null
    var roleType: String = ""
    var from: String? = null
    var isPlan = false
    /**
     * Only used by the guard in onCreate; it is not sent with the request.
     */
    var channelid: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_patrol_section_info)

        customer = intent.getSerializableExtra("customer") as? PatrolSectionBean
        channelid = intent.getIntExtra("channelid", 0)

        if (titleStr.isNullOrEmpty()) titleStr = "线路巡检"
        topBar_title.text = titleStr
        // Finishes and returns before any request when both inputs are missing, so the rest of
        // onCreate never runs with neither.
        if (customer == null && channelid == 0) {
            toast("数据异常")
            finish()
            return
        }

        label1.text = customer?.cruiseName ?:  ""
        tv_startName.text = "${customer?.startName ?:  ""}${customer?.startBollardNum}"
        tv_endName.text = "${customer?.endName ?: ""}${customer?.endBollardNum}"

        tv_inspection_point.text = ""

        getVisitInfo()
    }

    private fun getVisitInfo() {
        val param = HashMap<String, String>()

        // When only channelid is set, lineId is omitted and the request goes out with an empty
        // parameter map.
        if (customer != null) {
            param.put("lineId", "${customer?.id}")
        }
        HttpCall.request(this, URLConstant.GET_SECTION_START_INFO_LIST, param, object : GsonHttpCallback<PatrolSectionPointBean>() {
            override fun onSuccess(result: ResultHolder<PatrolSectionPointBean>) {

                // Handlers bound below read this field at click time, not the value at binding
                // time.
                sectionBean = result.data

                if (sectionBean?.lineMarkList != null) {
                    tv_inspection_point.text = "${sectionBean?.lineMarkList?.size}"//巡检点
                    tv_compliance_coverage.text = "${sectionBean?.targetCoverage}" + "%"//完成目标率
                }

                //地图
                topBar_right_img.onClick {
                    // Coordinates and address come only from customer, so the map needs it even
                    // after sectionBean has loaded.
                    if (customer == null) {
                        toast("没有位置信息")
                        return@onClick
                    }

                    AnkoInternals.internalStartActivity(
                            this@PatrolSectionInfoActivity,
                            MarkCustomerOnMap::class.java,
                            arrayOf(
                                    "lat" to (customer?.lat?.toDouble()
                                            ?: 0),
                                    "lon" to (customer?.lon?.toDouble()
                                            ?: 0),
                                    "district" to (customer?.cruiseAddress
                                            ?: ""),
                                    "address" to (customer?.cruiseAddress ?: "")
                            )
                    )
                }

                bt_start_visit.onClick {

                    // Falls back to the server's message when the response had no data.
                    if (sectionBean == null) {
                        toast(result.msg)
                        return@onClick
                    }
                    // Request code 1002 starts a new patrol; 1001 below resumes one with isNew
                    // false. onActivityResult ignores which code returned.
                    startActivityForResult<PatrolSectionMapActivity>(1002, "data" to sectionBean!!)
                }


                //查看上次拜访
                bt_last_visit_info.onClick {

                }

                // An empty or null last date hides all previous-patrol rows, including the
                // last-visit button.
                if (sectionBean?.lastDateStr.isNullOrEmpty()) {
                    line1.visibility = View.GONE
                    visitPreTime_ll.visibility = View.GONE
                    bt_last_visit_info.visibility = View.GONE
                } else {
                    label5.text = sectionBean?.lastDateStr
                    visitPreTime_ll.visibility = View.VISIBLE
                    tv_last_visitTime.text = "上次巡检时间："
                }

                // Type 0 hides the summary row; 1 and 2 set its text; any other value leaves the
                // layout's text unchanged.
                if (sectionBean?.lastApproveType == 0) {
                    visitPreSummary_LL.visibility = View.GONE
                } else {
                    if (sectionBean?.lastApproveType == 1) {
                        visitPreSummary_Tv.text = "合格"
                    }
                    if (sectionBean?.lastApproveType == 2) {
                        visitPreSummary_Tv.text = "不合格"
                    }
                }

                // A null flag counts as false, so no dialog appears.
                if (sectionBean?.hasNotOverSave ?: false) {
                    // Button index 1 resumes the saved patrol; any other index ends it on the
                    // server.
                    alert("提示", "上次有未结束的巡线记录，是否继续", "结束", "继续") { index, view ->
                        if (index == 1) {
                            startActivityForResult<PatrolSectionMapActivity>(1001, "data" to sectionBean!!, "isNew" to false)
                        } else {
                            uploadEndData(sectionBean?.saveInfoId)
                        }
                    }
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                finish()
            }
        })
    }

    /**
     * Sends saveId with isOver fixed at "2"; the result only produces a toast and changes no
     * fields here.
     */
    private fun uploadEndData(saveInfoId: Int?) {

        val param = HashMap<String, String>()

        param.put("saveId", "$saveInfoId")
        param.put("isOver", "2")
        HttpCall.request(this, URLConstant.GET_SAVE_POINT_PATROL, param, object : GsonHttpCallback<BaseBean>() {
            override fun onSuccess(result: ResultHolder<BaseBean>) {

                // Any result other than 1 gives no feedback.
                if (result.result == 1) {
                    toast("历史巡线已结束")
                }
            }

            // Unlike a failed load in getVisitInfo, a failure here keeps the screen open.
            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }
        })


    }

    /**
     * RESULT_OK from either map screen is passed up to this screen's caller before it finishes;
     * other result codes leave it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
