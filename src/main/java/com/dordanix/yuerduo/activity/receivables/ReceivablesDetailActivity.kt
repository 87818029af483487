/*
 * Lists the detail entries for one channel and account, loading them from GET_RECEIVABLES_DETAIL
 * through the CommonListActivity base class. The channelid and accountId request parameters come
 * from the intent extras that ReceivablesAdapter sets when a row is tapped.
 */
package com.dordanix.yuerduo.activity.receivables

import android.os.Bundle
import android.os.PersistableBundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ReceivablesDetailBean
import com.dordanix.yuerduo.constant.URLConstant

class ReceivablesDetailActivity : CommonListActivity<ReceivablesDetailBean>() {
    override fun getUrl(): String = URLConstant.GET_RECEIVABLES_DETAIL

    /**
     * Falls back to "明细列表" (detail list) when getTitleStr() returns null.
     */
    override fun getTitle_2(): String = getTitleStr() ?: "明细列表"

    override fun getAdapter(): CommonDataListAdapter<ReceivablesDetailBean, out RecyclerView.ViewHolder> {
        return ReceivablesDetailAdapter()
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After super.onCreate, the adapter is cast to ReceivablesDetailAdapter and given this
        // activity.
        val adapterLocal = adapterLocal
        (adapterLocal as ReceivablesDetailAdapter).activity = this
    }

    override fun initParam() {
        // Both values are read as string extras, matching the toString() conversions the adapter
        // applies before starting this screen.
        val channelid = intent.getStringExtra("channelid")
        val accountId = intent.getStringExtra("accountId")
        param.put("channelid", channelid)
        param["accountId"] = accountId
    }
}
