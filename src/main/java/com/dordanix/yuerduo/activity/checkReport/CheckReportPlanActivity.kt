/*
 * Shows one channel's inspection plan as a list, opens a form screen for each plan item, gathers
 * the reports those screens return, and uploads them with their images when the check ends.
 * onCreate reads the channel and location extras and calls getPlan, which fills
 * checkReportPlanBeanList and binds a new adapter to it. getPlanItem picks the screen from
 * planType, first fetching the item's entries unless that plan is already finished.
 * onActivityResult records each returned CheckReportBean in reportDataList, keyed by planId, and
 * marks the matching plan finished. endPlan sends that list, and isCalling and call let the back
 * key cancel an upload that is still running.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CheckReportBean
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonProgressHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID

import okhttp3.Call

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class CheckReportPlanActivity : BaseActivity() {

    /**
     * Required for the whole screen: later code reads it with channel!! when building the adapter
     * and opening the standard list.
     */
    var channel: ChannelRelationBean? = null

    var location: LocationBean? = null
    var showStandard: Boolean = false

    /**
     * Formats the submitted start and end times to whole seconds.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    /**
     * Set when the activity object is built, so the submitted start time is when the screen
     * opened, not when the plan finished loading.
     */
    val startTime = System.currentTimeMillis()
    /**
     * Holds at most one report per planId after each onActivityResult, which removes the older
     * entry for the same plan before adding the new one.
     */
    var reportDataList: ArrayList<CheckReportBean> = ArrayList<CheckReportBean>()
    var checkReportPlanBeanList: ArrayList<CheckReportPlanBean> = ArrayList<CheckReportPlanBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_detail)

        channel = intent.getSerializableExtra("channel") as? ChannelRelationBean
        location = intent.getSerializableExtra("location") as? LocationBean
        // Without a channel no plan can be loaded or submitted, so an error toast is shown and the
        // screen closes.
        if (channel == null) {
            toast("数据异常")
            finish()
        }


        findViewById<TextView>(R.id.topBar_title).text = channel?.channelCompanyName ?: ""
        // The back arrow is hidden and onBackPressed only shows a toast, so the user leaves
        // through ending the check or through cancelling a failed plan load.
        findViewById<ImageButton>(R.id.topBar_back).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView_visit_list).layoutManager = LinearLayoutManager(this)

        // Must be set before getPlan, because the adapter built in its success callback copies
        // this flag.
        showStandard = true
        getPlan()
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "标准"
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            // onActivityResult does not check the request code, so a RESULT_OK return from this
            // screen is handled the same way as a form result.
            startActivityForResult<CheckReportStandardListActivity>(2222, "channel" to channel!!)
        }

        findViewById<Button>(R.id.bt_end_visit).text = "结束检查"
        findViewById<Button>(R.id.bt_end_visit).onClick {
            endPlan()
        }
    }

    /**
     * 获取计划表单
     */
    fun getPlan() {
        val params = HashMap<String, String>()
        if (channel != null) {
            // The id is sent as text, and the parameter is left out entirely when there is no
            // channel.
            params.put("channelId", channel?.channelid.toString())
        }
        HttpCall.request(this,
                URLConstant.MARKET_INSPECT_PLAN,
                params,
                object : GsonDialogHttpCallback<CheckReportPlanBean>(this, "正在获取计划表单") {
                    override fun onSuccess(result: ResultHolder<CheckReportPlanBean>) {
                        super.onSuccess(result)
                        // Replaces the list object, so a reload drops any finished flags set
                        // earlier. getPlanItem and onActivityResult both search whichever list is
                        // current.
                        checkReportPlanBeanList = result.dataList as ArrayList<CheckReportPlanBean>
                        val visitItemListAdapter: CheckReportPlanItemListAdapter = CheckReportPlanItemListAdapter(checkReportPlanBeanList, this@CheckReportPlanActivity)
                        visitItemListAdapter.channel = channel!!
                        visitItemListAdapter.showStandard = showStandard
                        findViewById<RecyclerView>(R.id.recyclerView_visit_list).adapter = visitItemListAdapter
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        // Closes the loading indicator at once so the retry dialog is not covered.
                        // Button 1 ("重试") loads again, and any other choice closes the screen.
                        mSVProgressHUD.dismissImmediately()
                        alert(this@CheckReportPlanActivity, "提示", msg, "取消", "重试") { _, position, _ ->
                            if (position == 1) {
                                getPlan()
                            } else {
                                finish()
                            }
                        }
                    }
                })
    }

    // 结束检查计划表单
    private fun endPlan() {
        if (checkReportPlanBeanList != null) {
            val params = HashMap<String, String>()
            params["channelId"] = channel?.channelid.toString()
            params["startTime"] = sdf.format(startTime).toString()
            params["endTime"] = sdf.format(System.currentTimeMillis()).toString()
            // With no location, the safe call gives null and toString sends the text "null" for
            // both lon and lat.
            params["lon"] = location?.lon.toString()
            params["lat"] = location?.lat.toString()

            val fileMap = HashMap<String, Any>()
            // Each non-empty image list goes into fileMap under a fresh UUID, and that UUID
            // replaces the image field so the serialized report names its files by key. For
            // example, a report with two image1 photos and no image2 adds one fileMap entry.
            for (reportData in reportDataList) {
                if (reportData.image1List != null && reportData.image1List.size > 0) {
                    val uuid = UUID.randomUUID().toString()
                    fileMap.put(uuid, reportData.image1List)
                    reportData.image1 = uuid;
                }
                if (reportData.image2List != null && reportData.image2List.size > 0) {
                    val uuid = UUID.randomUUID().toString()
                    fileMap.put(uuid, reportData.image2List)
                    reportData.image2 = uuid;
                }
            }
            // Must run after the loop, so the JSON carries the UUID keys rather than the earlier
            // image values.
            params["reportData"] = Gson().toJson(reportDataList)


            // Set before posting so onKeyDown can cancel the upload. The callback's onFinish
            // clears it again.
            isCalling = true
            call = HttpCall.post(this,
                    URLConstant.MARKET_INSPECT_PLAN_SUBMIT,
                    params,
                    fileMap,
                    object : GsonProgressHttpCallback<BaseBean>(this, "正在提交") {
                        override fun onSuccess(result: ResultHolder<BaseBean>) {
                            super.onSuccess(result)

                            toast("提交成功")
                            // Tells the caller that the whole check was submitted.
                            setResult(Activity.RESULT_OK)
                            finish()

                        }

                        override fun onFailure(msg: String, errorCode: Int) {
                            super.onFailure(msg, errorCode)
                            // A cancel started by the back key also ends here; the cancelled state
                            // of call decides whether "取消提交" or the server's message is shown.
                            if (call?.isCanceled == true) {
                                activity.toast("取消提交")
                            } else {
                                activity.toast(msg)
                            }
                        }

                        override fun onFinish() {
                            super.onFinish()
                            isCalling = false
                        }
                    })
        }
    }

    /**
     * 提交请求及其是否正在进行
     */
    var isCalling: Boolean = false
    /**
     * Holds the running submit request so the back key can cancel it.
     */
    var call: Call? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While a submit is running, back cancels it and consumes the key. Otherwise the default
        // handling ends in onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            call?.cancel()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Does not call super, so the system back action never closes this screen.
     */
    override fun onBackPressed() {
        toast("请结束检查")
    }

    /**
     * 跳转到相应的表单
     */
    fun getPlanItem(item: CheckReportPlanBean) {
        // Becomes true when the matching plan is already finished. The item is then reopened with
        // the data it already has, and no fetch is made.
        var isReport = false
        for (plan in checkReportPlanBeanList) {
            if (plan.id == item.id) {
                if (plan.finished) {
                    isReport = true

                    // Request codes by planType: 1 uses 2222, 2–4 use 1111, 9 uses 3333, any other
                    // type uses 4444. For example, planType 3 opens the view-page screen with
                    // 1111.
                    when (item.planType) {
                        1 -> startActivityForResult<CheckReportPromotersSelectActivity>(2222,
                                "channelId" to channel?.channelid.toString(),
                                "bean" to item)
                        2, 3, 4 -> startActivityForResult<CheckReportPlanViewPageActivity>(1111, "bean" to item)

                        9 -> startActivityForResult<CheckReportDatePlanlActivity>(3333,
                                "channelId" to channel?.channelid.toString(),
                                "bean" to item)
                        else -> startActivityForResult<CheckReportPlanDetailActivity>(4444, "bean" to item)
                    }

                }
            }
        }
        // An unfinished or unknown plan first loads its entries from the server.
        if (isReport==false) {
            val params = HashMap<String, String>()
            params.put("planId", item.id.toString())
            HttpCall.request(this,
                    URLConstant.MARKET_INSPECT_PLAN_ITEM,
                    params,
                    object : GsonDialogHttpCallback<CheckReportPlanBean.PlanItem>(this, "正在获取计划表单") {
                        override fun onSuccess(result: ResultHolder<CheckReportPlanBean.PlanItem>) {
                            super.onSuccess(result)
                            // With a null list no screen opens and no message is shown.
                            if (result.dataList!=null) {
                                // Stored on the item so the entries travel with it in the "bean"
                                // extra.
                                item.itemList1 = result.dataList

                                when (item.planType) {
                                    1 -> startActivityForResult<CheckReportPromotersSelectActivity>(2222,
                                            "channelId" to channel?.channelid.toString(),
                                            "bean" to item)
                                    2, 3, 4 -> startActivityForResult<CheckReportPlanViewPageActivity>(1111, "bean" to item)

                                    9 -> startActivityForResult<CheckReportDatePlanlActivity>(3333,
                                            "channelId" to channel?.channelid.toString(),
                                            "bean" to item)
                                    else -> startActivityForResult<CheckReportPlanDetailActivity>(4444, "bean" to item)
                                }

                            }
                        }

                        override fun onFailure(msg: String, errorCode: Int) {
                            super.onFailure(msg, errorCode)
                            // Unlike getPlan, cancelling here only closes the dialog.
                            mSVProgressHUD.dismissImmediately()
                            // Retry fetches this plan's form again, and cancel keeps the screen open.
                            alert(this@CheckReportPlanActivity, "提示", msg, "取消", "重试") { _, position, _ ->
                                if (position == 1) {
                                    getPlanItem(item)
                                }
                            }
                        }
                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Each RESULT_OK return is read as carrying a CheckReportBean under "data", with
            // "billDefine" extras alongside it.
            val bean = data?.getSerializableExtra("data") as CheckReportBean
            var isExist = false
            var beforeBean: CheckReportBean? = null
            // If several entries share the planId, the last one found is kept as beforeBean.
            for (data in reportDataList) {
                if (data.planId == bean.planId) {
                    isExist = true
                    beforeBean = data
                }
            }
            for (i in checkReportPlanBeanList) {
                if (i.id == bean.planId) {
                    i.finished = true
                    // Date plans (type 9) also keep the isCheck flag, types 2–4 also keep
                    // billDefine2, and every other type keeps only billDefine.
                    if (i.planType==9) { //  日期的选择
                        i.billDefineJson = data?.getStringExtra("billDefine")
                        i.isCheck = data?.getBooleanExtra("isCheck", false)?: false
                    } else {
                        i.billDefineJson = data?.getStringExtra("billDefine")
                        when (i.planType) {
                            2, 3, 4 -> {
                                i.billDefineJson2 = data?.getStringExtra("billDefine2")
                            }
                        }
                    }

                    // Redraws the list so the row shows as finished.
                    findViewById<RecyclerView>(R.id.recyclerView_visit_list).adapter.notifyDataSetChanged()
                }
            }
            // Drops the older report before appending, so returning from plan 5 twice leaves only
            // the newer report, placed at the end of the list.
            if (isExist || reportDataList.contains(bean)) {
                reportDataList.remove(beforeBean)
            }
            reportDataList.add(bean)

        }
    }
}
