/*
 * Lists the inspection standard plans for the channel passed in the intent. The plans are fetched
 * once when the screen is created and handed to the item adapter. Tapping a row fetches that
 * plan's form items and opens one of three editor screens, chosen by planType. The edited report
 * comes back through onActivityResult, which marks the plan finished and stores the report in
 * reportDataList. checkReportPlanBeanList is the same list the adapter displays, so changes to its
 * elements show up in the rows.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CheckReportBean
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class CheckReportStandardListActivity : BaseActivity() {


    var channel:ChannelRelationBean?=null
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA)
    val startTime = System.currentTimeMillis()

    /**
     * 稽查报告数据列表
     */
    var reportDataList = arrayListOf<CheckReportBean>()
    /**
     * 标准列表
     */
    var checkReportPlanBeanList = arrayListOf<CheckReportPlanBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_detail)
        // as? gives null for a missing or wrongly typed extra, which is treated as bad data and
        // closes the screen.
        channel=intent.getSerializableExtra("channel") as? ChannelRelationBean//get channel info
        if(channel==null){
            toast("数据异常")
            finish()
        }
        findViewById<TextView>(R.id.topBar_title).text = channel?.channelCompanyName?:""
        findViewById<RecyclerView>(R.id.recyclerView_visit_list).layoutManager = LinearLayoutManager(this)

        getPlan()
        // The layout's end-visit button is hidden on this screen.
        findViewById<Button>(R.id.bt_end_visit).visibility = View.GONE
    }

    internal fun getPlan() {
        val params = hashMapOf<String, String>()
        // With no channel, the request is sent without a channelId.
        if(channel!=null)params.put("channelId",channel?.channelid.toString())
        HttpCall.request(this, URLConstant.MARKET_INSPECT_PLAN, params,
                object :GsonDialogHttpCallback<CheckReportPlanBean>(this,"正在获取标准"){
                    override fun onSuccess(result: ResultHolder<CheckReportPlanBean>) {
                        super.onSuccess(result)
                        // This same list object goes to the adapter, so later changes to an
                        // element's finished flag are what the rows show.
                        checkReportPlanBeanList = result.dataList as ArrayList<CheckReportPlanBean>
                        val visitItemListAdapter = CheckReportStandardItemListAdapter(checkReportPlanBeanList, this@CheckReportStandardListActivity)
                        visitItemListAdapter.channel=channel!!
                        findViewById<RecyclerView>(R.id.recyclerView_visit_list).adapter = visitItemListAdapter
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        getMSVProgressHUD().dismissImmediately()
                    }
                })
    }

    fun getPlanItem(item: CheckReportPlanBean){
        val params = hashMapOf<String, String>()
        params.put("planId",item.id.toString())
        HttpCall.request(this, URLConstant.MARKET_INSPECT_PLAN_ITEM, params,
                object :GsonDialogHttpCallback<CheckReportPlanBean.PlanItem>(this,"正在获取计划表单"){
                    override fun onSuccess(result: ResultHolder<CheckReportPlanBean.PlanItem>) {
                        super.onSuccess(result)
                        if(result.dataList!=null) {
                            // The fetched form items are stored on the bean itself before it is
                            // sent as the "bean" extra, so the next screen receives the plan
                            // together with its items.
                            item.itemList1 = result.dataList
                            // For example, planType 3 opens the page screen with request code
                            // 1111, 9 opens the date screen with 2222, and any other value, such
                            // as 1 or 5, opens the detail screen with 3333. Each of them is given
                            // isStandard true.
                            when (item.planType) {
                                2, 3, 4 -> startActivityForResult<CheckReportStandardPageActivity>(1111,"bean" to item,"isStandard" to true)
                                9 -> startActivityForResult<CheckReportStandardDateActivity>(2222,"bean" to item,"isStandard" to true)
                                else -> startActivityForResult<CheckReportStandardDetailActivity>(3333,"bean" to item,"isStandard" to true)
                            }
                        }
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        getMSVProgressHUD().dismissImmediately()
                        // Button index 1, retry, repeats the request for the same plan. Any other
                        // index closes this whole list screen.
                        alert(this@CheckReportStandardListActivity, "提示", msg, "取消", "重试"){ index, _ ->
                            if(index == 1){
                                getPlanItem(item)
                            } else {
                                this@CheckReportStandardListActivity.finish()
                            }
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so results from all three editor screens are handled alike.
        // A result other than OK changes nothing.
        if(resultCode == Activity.RESULT_OK){
            val bean = data?.getSerializableExtra("data") as CheckReportBean
            var isExist = false
            var beforeBean :CheckReportBean?=null
            // If several reports share the planId, beforeBean ends up holding the last match.
            reportDataList.forEach {
                if (it.planId == bean.planId) {
                    isExist = true
                    beforeBean = it
                }
            }
            // Every plan whose id matches is marked finished, and the list is refreshed once for
            // each match.
            checkReportPlanBeanList.forEach {
                if(it.id == bean.planId){
                    it.finished = true
                    findViewById<RecyclerView>(R.id.recyclerView_visit_list).adapter.notifyDataSetChanged()
                }
            }

            // For example, if a report for planId 7 is already stored, it is removed and the new
            // one is appended at the end. A report for a new planId is simply appended. An equal
            // report that is already present but has a different planId leaves the list unchanged,
            // because beforeBean is then null.
            if(!isExist && !reportDataList.contains(bean)){
                reportDataList.add(bean)
            } else {
                beforeBean?.let { reportDataList.remove(it); reportDataList.add(bean) }
            }
        }
    }
}
