/*
 * Lists channel customers fetched from MARKET_INSPECT_CHANNEL, with paging and a search bar, and
 * hands the picked one back to the caller. onCreate puts the adapter into choose mode once the
 * base setup has run. setOk packs the bean into the result Intent under "customer", sets RESULT_OK
 * and closes the screen.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

import java.io.Serializable

class CheckReportCustomerChooseActivity: CustomerBaseListActivity(){
    companion object {
        /**
         * Other classes can read this code but cannot reassign it.
         */
        var REQUEST_CODE = 10013
            private set
    }
    override fun getUrl() = URLConstant.MARKET_INSPECT_CHANNEL

    override fun getTitle_2(): String = "选择客户"


    lateinit var customer: ChannelRelationBean

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = CheckReportListAdapter()

    override val hasSplitLine: Boolean
        get() = true
    override fun getPaging(): Boolean = true
    override fun getHasSearchBar(): Boolean = true


    /**
     * Case-sensitive substring match on the company name, so an empty keyword matches every bean.
     */
    override var filterFunc: (ChannelRelationBean, String) -> Boolean  = { bean: ChannelRelationBean, keyword: String ->
        bean.channelCompanyName.contains(keyword)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getIntExtra("type", 0)
        (adapterLocal as CheckReportListAdapter).isChoose = true
    }

    /**
     * Adds no request parameters.
     */
    override fun initParam() {
    }

    fun setOk(data: ChannelRelationBean) {
        val intent = Intent()
        intent.putExtra("customer", data as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
