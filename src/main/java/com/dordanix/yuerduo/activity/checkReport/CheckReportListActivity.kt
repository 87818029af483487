/*
 * Shows the channels available for check reports by setting up CustomerBaseListActivity through
 * overrides: the data URL, the adapter, a search bar and no paging. Search matches the channel
 * company name. The top-bar "历史" button opens the report history, and any child screen that
 * returns RESULT_OK makes the list reload.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class CheckReportListActivity : CustomerBaseListActivity() {


    /**
     * Keeps a channel when its company name contains the query as a case-sensitive substring. An
     * exception during matching counts as no match.
     */
    override val filterFunc: (ChannelRelationBean, String) -> Boolean get() = {
        bean, str ->
        try {
            bean.channelCompanyName.contains(str)

        }catch (ee:Exception){
            ee.printStackTrace()
            false
        }
    }

    override fun getHasSearchBar(): Boolean {
        return true
    }

    override fun getUrl(): String {
        return URLConstant.MARKET_INSPECT_CHANNEL
    }

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> {
        return CheckReportListAdapter()
    }

    override fun getPaging(): Boolean {
        // The whole channel list is loaded without paging.
        return  false
    }

    override fun initParam() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val adapter = adapterLocal as CheckReportListAdapter
        // The title falls back to "检查上报", the same text that getTitle_2 returns.
        adapter.topTitle = titleStr ?: "检查上报"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setText("历史")
        findViewById<TextView>(R.id.topBar_right_button).onClick {
           startActivity<CheckReportRecordListActivity>()
        }
    }
    override fun getTitle_2(): String {
        return "检查上报"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result forces the list to reload, so a cancelled report leaves the current
        // rows in place.
        if(resultCode != Activity.RESULT_OK) return
       recyclerView.forceRefresh()
    }
}
