/*
 * Shows the planned-inspection customer list by plugging an endpoint, an adapter, a search filter
 * and request parameters into CustomerBaseListActivity. On creation it configures the adapter and
 * then asks the server whether an earlier inspection was left unfinished. If the user chooses to
 * resume, it opens VisitDetailNewActivity with the saved data. If the user declines, it deletes
 * the local copy and clears the record on the server. A successful return from the detail screen
 * forces the list to reload.
 */
package com.dordanix.yuerduo.activity.Inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.activity.visit.FacilityInspectionListAdapter
import com.dordanix.yuerduo.activity.visit.VisitDetailNewActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.FacilityTempBean
import com.dordanix.yuerduo.bean.LocalVisitInfoBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.PreferenceUtil
import com.dorbeza.lightdialog.alert.AlertView
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class InspectCustomerListActivity : CustomerBaseListActivity() {

    override fun getTitle_2(): String {
        return title
    }

    override fun getUrl(): String {
        return URLConstant.GET_VISIT_CUSTOMERS
    }

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> {
        return FacilityInspectionListAdapter()
    }


    /**
     * Enables the search bar, whose input is matched against entries by filterFunc.
     */
    override fun getHasSearchBar(): Boolean {
        return true
    }

    /**
     * Treats a null response or a null or zero customerId as "nothing to resume", so no dialog
     * appears.
     */
    private fun getLastRecordInfo(){
        HttpCall.request(this, URLConstant.GET_VISIT_INTERRUPT_DATA, null, object :GsonHttpCallback<FacilityTempBean>(){
            override fun onSuccess(result: ResultHolder<FacilityTempBean>) {
                if((result.data?.customerId ?: 0) != 0){
                    val t=result.data
                    // The callback index is 1 for the second button ("是"); any other index
                    // discards the interrupted record.
                    alert(this@InspectCustomerListActivity,"提示",
                            "上次有未提交的记录，是否继续填报","否","是"){
                        i: Int, alertView: AlertView ->
                        if(i==1){
                            // Request code 0 is not checked in onActivityResult; only the result
                            // code decides whether the list refreshes. A null channel id is sent
                            // as strategyId "-1".
                            startActivityForResult<VisitDetailNewActivity>(0,
                                    "visitStrategy" to t!!.allData.strategyBean,
                                    "visitList" to t.allData.strategyBean.visitList,
                                    "strategyId" to (t.allData.channelRelationBean.id?.toString()
                                            ?: "-1"),
                                    "lastData" to t.allData.allData,
                                    "channel" to t.allData.channelRelationBean,
                                    "location" to loc!!,
                                    "isPlan" to true,
                                    "timeLong" to t.allData.allData.startTime,
                                    "roleType" to "2")
                        } else{
                            // The local record is keyed by the customerId's string form, so a null
                            // id gives the key "null".
                            PreferenceUtil.delete(this@InspectCustomerListActivity,t?.customerId.toString(),LocalVisitInfoBean::class.java)
                            // Clears the record on the server as well, so the prompt does not
                            // reappear on the next launch.
                            clearRecordInfo()
                        }
                    }

                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                // Any failure of the interrupt check closes the whole screen, not just the prompt.
                this@InspectCustomerListActivity.finish()
            }
        })
    }
    private fun clearRecordInfo(){
        // The server's response is ignored either way; a failed clear leaves the record, which
        // would be offered again on the next launch.
        HttpCall.request(this, URLConstant.CLEAR_VISIT_INTERRUPT_DATA, null, object :GsonHttpCallback<BaseBean>(){
            override fun onSuccess(result: ResultHolder<BaseBean>) {

            }

            override fun onFailure(msg: String, errorCode: Int) {

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter fields are set after super.onCreate, because adapterLocal is referenced only
        // from that point on.
        super.onCreate(savedInstanceState)
        (adapterLocal as FacilityInspectionListAdapter).topTitle = "计划巡检"
        (adapterLocal as FacilityInspectionListAdapter).from = "jzjl"
        (adapterLocal as FacilityInspectionListAdapter).roleType = "2"
        (adapterLocal as FacilityInspectionListAdapter).isPlan = true
        // Hides the top bar's right button, which this screen does not use.
        findViewById<TextView>(R.id.topBar_right_button).visibility=View.GONE
        getLastRecordInfo()
    }
    /**
     * These values match the adapter's from and roleType set in onCreate, so the list request and
     * the item actions use the same mode.
     */
    override fun initParam(){
        param.put("from","jzjl")
        param.put("roleType","2")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers a reload; cancelling the detail screen leaves the current list
        // as it is.
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    private val title = "计划巡检"
    /**
     * The match is a case-sensitive substring test on channelCompanyName only; an empty query
     * matches every entry.
     */
    override val filterFunc={ s: ChannelRelationBean, str: String -> s.channelCompanyName.contains(str) }


}
