/*
 * Shows the facility inspection customer list on top of the shared customer list screen. The
 * overrides give it its title, request URL, adapter, a search bar, a single unpaged load and a
 * search filter on company name. On creation it passes the title, the "type" extra and the role
 * type to the adapter, hides the top bar's right button and asks the server for an unfinished
 * visit. The user can resume that visit in VisitDetailNewActivity or drop it. Any child screen
 * that returns RESULT_OK makes the list reload.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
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
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class FacilityInspectionListActivity: CustomerBaseListActivity(){

    override fun getTitle_2() : String = "设施巡检"
    override fun getUrl() : String = URLConstant.GET_TEMPORARY_VISIT_CUSTOMERS
    override fun getAdapter() : CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = FacilityInspectionListAdapter()
    override fun getHasSearchBar() : Boolean = true
    override fun getPaging() : Boolean = false
    /**
     * Search filter: a row matches when its company name contains the typed text; any exception,
     * such as from a missing name, counts as no match.
     */
    override val filterFunc : ((channel : ChannelRelationBean, field : String) -> Boolean) = {
        channel : ChannelRelationBean, field : String ->
        try {
            channel.channelCompanyName.contains(field)
        } catch (e : Exception) {
            false
        }
    }

    /**
     * Holds the "roleType" extra as parsed by initParam, with a missing value stored as "".
     * onCreate hands it to the adapter after super.onCreate, so the adapter gets the parsed value
     * only if initParam has run by then.
     */
    var roleType = ""

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as FacilityInspectionListAdapter).topTitle = titleStr ?: "设施巡检"
        val from : String = intent.extras?.get("flag").toString()
        (adapterLocal as FacilityInspectionListAdapter).from = intent.extras?.get("type").toString()
        (adapterLocal as FacilityInspectionListAdapter).roleType = roleType
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        getLastRecordInfo()
    }

    private fun getLastRecordInfo() {
        HttpCall.request(this, URLConstant.GET_VISIT_INTERRUPT_DATA, null, object : GsonHttpCallback<FacilityTempBean>() {

            override fun onSuccess(result : ResultHolder<FacilityTempBean>) {
                val bean = result.data
                // A customerId of 0 means there is no interrupted visit, so nothing is shown.
                if (bean != null && bean.customerId != 0) {
                    // Choice 1 resumes the saved visit. Any other choice drops the local copy
                    // stored under the channel id and asks the server to clear its copy.
                    alert("提示", "上次有未提交的记录，是否继续填报", "否", "是") { i, _ ->
                        if(i == 1) {
                            // loc must already hold a location here, or the !! throws. Request
                            // code 0; a RESULT_OK reply refreshes the list in onActivityResult.
                            startActivityForResult<VisitDetailNewActivity>(0, *arrayOf(
                                    "visitStrategy" to bean.allData.strategyBean,
                                    "visitList" to bean.allData.strategyBean.visitList,
                                    "strategyId" to (bean.allData.channelRelationBean.id?.toString() ?: "-1"),
                                    "lastData" to bean.allData.allData,
                                    "channel" to bean.allData.channelRelationBean,
                                    "location" to loc!!,
                                    "isPlan" to false,
                                    "timeLong" to bean.allData.allData.startTime,
                                    "roleType" to roleType))
                        } else {
                            // The key is the channel id as text, so a null id deletes under the
                            // key "null".
                            PreferenceUtil.delete(this@FacilityInspectionListActivity, bean.allData?.channelRelationBean?.id.toString(), LocalVisitInfoBean::class.java)
                            clearRecordInfo()
                        }
                    }
                }
            }

            // Without the interrupt check the screen closes after showing the server message.
            override fun onFailure(msg : String, errorCode : Int) {
                toast(msg)
                finish()
            }
        })
    }

    //如果选择否，需要调用接口清理缓存
    internal fun clearRecordInfo() {
        // Fire and forget: both the success and failure callbacks do nothing.
        HttpCall.request(this, URLConstant.CLEAR_VISIT_INTERRUPT_DATA, null, object : GsonHttpCallback<BaseBean>() {

            override fun onSuccess(result : ResultHolder<BaseBean>) {
            }

            override fun onFailure(msg : String, errorCode : Int) {
            }
        })
    }

    override fun initParam() {
        // Like the other extras, missing values come back as the text "null", which is why that
        // text is treated as blank below.
        val from : String = intent.extras?.get("type").toString()
        roleType = intent.extras?.get("roleType").toString()
        if (roleType.isNullOrBlank() || roleType == "null") {
            roleType = ""
        }
        // Only the "jzjl" entry adds roleType to the list request parameters; other types load
        // without it.
        if ("jzjl" == from) {
            param["roleType"] = roleType
        }
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from both the resumed visit (code 0) and the adapter's detail screen (code 1)
        // end up here.
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }
    }
}
