/*
 * Lists customers to pick for data collection. The intent's "type" extra chooses the customer
 * endpoint and the request parameters, and through the adapter it also chooses which screen a
 * tapped row opens. The list can be searched by company name, is drawn with split lines and loads
 * without paging. When any opened screen returns RESULT_OK, the list reloads.
 */
package com.dordanix.yuerduo.activity.dataCollection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * 数据采集 -> 客户列表
 */
class CustomerListActivity : CustomerBaseListActivity() {

    override fun getTitle_2(): String = "选择采集客户"

    override fun getUrl(): String {
            // Only type "2" uses the sales-report customer endpoint; "1", "3", a missing extra or
            // any other value all fall to the inventory endpoint.
            return if (intent.getStringExtra("type") == "2") {
                URLConstant.GET_SALE_REPORT_CUSTOMERS
            } else {
                URLConstant.GET_INVENTORY_CUSTOMERS
            }
        }

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> {
        return CustomerListAdapter()
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun getHasSearchBar(): Boolean {
        return true
    }

    /**
     * A case-sensitive substring match on the company name, so an empty search string keeps every
     * row.
     */
    override val filterFunc: (ChannelRelationBean, String) -> Boolean get() = { bean, str -> bean.channelCompanyName.contains(str) }

    override fun getPaging(): Boolean {
        return false

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter's type is set after the base setup so tapped rows know which screen to open;
        // the cast relies on getAdapter returning a CustomerListAdapter.
        super.onCreate(savedInstanceState)
        (adapterLocal as CustomerListAdapter).type = intent.getStringExtra("type")
    }

    override fun initParam() {
        super.initParam()
        // Type "1" sends reportType "1" and type "3" sends reportType "2"; type "2" adds no
        // reportType.
        if (intent.getStringExtra("type") == "1") {
            param.put("reportType", "1");
        }
        if (intent.getStringExtra("type") == "3") {
            param.put("reportType", "2");
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so a RESULT_OK from any child screen triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }

    }
}
