/*
 * Configures the shared customer-list screen for picking the customer whose stock will be counted,
 * supplying the title, request URL, adapter and a filter on company name. Paging is turned off so
 * the search bar can filter the loaded rows. After creation, the adapter is given request code
 * CODE_GOODS and type "1". A result that comes back with that code and RESULT_OK reloads the list.
 */
package com.dordanix.yuerduo.activity.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.sales.CustomerListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * 盘点的客户列表
 */
class InventoryCustomerListActivity : CustomerBaseListActivity() {

    override fun getTitle_2() = "选择盘点客户"

    override fun getUrl() = URLConstant.GET_INVENTORY_CUSTOMERS

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = CustomerListAdapter()

    override val hasSplitLine get() = true

    override fun getHasSearchBar() = true

    /**
     * Keeps a row when its channelCompanyName contains the typed key; String.contains is
     * case-sensitive here.
     */
    override val filterFunc get() = { it: ChannelRelationBean, key: String -> it.channelCompanyName.contains(key) }

    override fun getPaging() = false // the search bar shows only on unpaged lists

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as CustomerListAdapter).code = CODE_GOODS
        (adapterLocal as CustomerListAdapter).type = "1"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed, so a cancelled screen or another request code leaves the list as
        // it is.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_GOODS) {
            recyclerView.forceRefresh()
        }
    }

    companion object {
        val CODE_GOODS = 10002
    }
}
