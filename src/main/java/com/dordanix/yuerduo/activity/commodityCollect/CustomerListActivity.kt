/*
 * Shows a paged, searchable list of customers to pick for collection, set up through the base list
 * activity's overrides. The "type" extra picks the endpoint and is passed to the adapter, whose
 * rows open the goods list for result; an OK result reloads the list.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * 选择采集客户列表界面
 */
class CustomerListActivity : CustomerBaseListActivity() {
    /**
     * Plain substring match on the company name, so it is case-sensitive and an empty filter keeps
     * every row.
     */
    override val filterFunc: (ChannelRelationBean, filter: String) -> Boolean = { item, filter ->
        item.channelCompanyName.contains(filter)
    }

    override fun getTitle_2(): String {
        return "选择采集客户"
    }

    override fun getUrl(): String {
        var url = URLConstant.GET_SALE_REPORT_CUSTOMERS
        // Only a "type" of exactly "1" selects inventory customers; a missing extra or any other
        // value keeps the sales report URL.
        if (intent.getStringExtra("type") == "1") {
            url = URLConstant.GET_INVENTORY_CUSTOMERS
        }
        return url

    }


    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> {
        return CustomerListAdapter()
    }

    override val hasSplitLine: Boolean
        get() = true

    override fun getHasSearchBar(): Boolean {
        return true
    }

    override fun getPaging(): Boolean {
        return true

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as CustomerListAdapter).type = intent.getStringExtra("type")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }
    }
}
