/*
 * Shows the same searchable, unpaged temporary-visit customer list as the older screen, but on
 * creation also asks the server for a visit left unsubmitted last time. If one exists, the user
 * can resume it in VisitDetailActivity, whose RESULT_OK reloads the list. The user can instead
 * discard it, which deletes the locally stored record and clears the server copy. If that check
 * fails, the screen closes.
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
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class VisitTemporaryListActivityNew : CustomerBaseListActivity() {

    override fun getTitle_2() = "客户拜访"

    override fun getUrl(): String = URLConstant.GET_TEMPORARY_VISIT_CUSTOMERS

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = VisitCustomerListAdapterNew()

    override fun getHasSearchBar() = true

    override fun getPaging() = false
    /**
     * Filled only in initParam; onCreate hands the adapter whatever value this holds at that
     * point.
     */
    var roleType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as VisitCustomerListAdapterNew).topTitle = titleStr ?: "客户拜访"
        var flag = intent.extras?.get("flag").toString()
        var type = intent.extras?.get("type") ?: null
        (adapterLocal as VisitCustomerListAdapterNew).from = type.toString()
        (adapterLocal as VisitCustomerListAdapterNew).roleType = roleType
        // Extras without "flag" give the text "null", so the plan button is hidden only for an
        // explicit "1".
        if ("1" != flag) {
            findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
            findViewById<TextView>(R.id.topBar_right_button).setText("访销计划")
            findViewById<TextView>(R.id.topBar_right_button).onClick {
                startActivity<VisitCustomerListActivity>()
            }
        } else {
            findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        }
        // Runs on every creation, so each new instance of this screen checks again for an
        // interrupted visit.
        getLastRecordInfo()
    }

    private fun getLastRecordInfo() {
        HttpCall.request(this, URLConstant.GET_VISIT_INTERRUPT_DATA, null, object : GsonHttpCallback<FacilityTempBean>() {
            override fun onSuccess(result: ResultHolder<FacilityTempBean>) {
                val bean = result.data
                // A customerId of 0 counts as no pending record, so the prompt appears only for a
                // non-null record with a nonzero customer.
                if (bean != null && bean.customerId != 0) {//上次没成功提交过的记录
                    // The handler treats which == 1 as resume; every other answer takes the
                    // discard branch.
                    alert(this@VisitTemporaryListActivityNew, "提示", "上次有未提交的记录，是否继续", "否", "是") { which, view ->
                        if (which == 1) { //继续
                            val mfagment = bean.allData.allData
                            val strategyBean = bean.allData.strategyBean
                            val channelRelationBean = bean.allData.channelRelationBean
                            // Falls back to "-1" when the channel relation has no id.
                            val strategyId = channelRelationBean.id?.toString() ?: "-1"
                            // The resume path requires loc to be set by the time the user answers;
                            // the !! throws if it is still null.
                            val location = loc!!
                            val timeLong = mfagment.startTime
                            // Request code 0 is not checked on return; any RESULT_OK reloads the
                            // list through onActivityResult.
                            startActivityForResult<VisitDetailActivity>(0,
                                    "visitStrategy" to strategyBean,
                                    "visitList" to strategyBean.visitList,
                                    "strategyId" to strategyId,
                                    "lastData" to mfagment,
                                    "channel" to channelRelationBean,
                                    "location" to location,
                                    "isPlan" to false,
                                    "timeLong" to timeLong)
                        } else {
                            // The local record is keyed by the channel relation id as text, so a
                            // missing id yields the key "null".
                            PreferenceUtil.delete(this@VisitTemporaryListActivityNew, bean.allData?.channelRelationBean?.id.toString(), LocalVisitInfoBean::class.java)
                            // Clears the server copy as well, after the local one has been
                            // deleted.
                            clearRecordInfo()
                        }
                    }
                }
            }

            // A failed check closes the whole list screen, not just the prompt.
            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                finish()
            }
        })
    }

    /**
     * Both callbacks are empty, so a failed clear goes unnoticed and the local delete is not
     * undone.
     */
    fun clearRecordInfo() {
        HttpCall.request(this, URLConstant.CLEAR_VISIT_INTERRUPT_DATA, null, object : GsonHttpCallback<BaseBean>() {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
            }

            override fun onFailure(msg: String, errorCode: Int) {
            }

        })
    }

    /**
     * An exception during matching excludes the customer instead of breaking the search.
     */
    override val filterFunc = { customer: ChannelRelationBean, value: String ->
        try {
            customer.channelCompanyName.contains(value)
        } catch (e: Exception) {
            false
        }
    }

    override fun initParam() {
        val type = intent.extras?.get("type").toString()
        roleType = intent.extras?.get("roleType").toString()
        // An absent extra arrives as the text "null" through toString and becomes "", like blank
        // text.
        if (roleType.isBlank() || roleType == "null") {
            roleType = ""
        }
        // Only type "jzjl" adds roleType to the request parameters, possibly as "".
        if ("jzjl" == type) {
            param.put("roleType", roleType)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) { // 刷新数据
            this.recyclerView.forceRefresh()
        }
    }

}
