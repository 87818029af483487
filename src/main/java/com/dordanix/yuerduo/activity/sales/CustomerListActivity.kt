/*
 * Lists customers for either inventory counting or sales reporting, chosen by the "type" extra. A
 * value of "1" picks the inventory title and endpoint, and any other value, including a missing
 * extra, picks the sales-report ones. Search keeps customers whose channelCompanyName contains the
 * typed text.
 */
package com.dordanix.yuerduo.activity.sales

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

class CustomerListActivity : CustomerBaseListActivity() {
    override val filterFunc : (ChannelRelationBean,String)->Boolean = {bean,s-> bean.channelCompanyName.contains(s)}

    override fun getTitle_2(): String = if (intent.getStringExtra("type") == "1") "选择盘点客户" else "选择上报客户"

    override fun getUrl() : String = if (intent.getStringExtra("type") == "1") URLConstant.GET_INVENTORY_CUSTOMERS else URLConstant.GET_SALE_REPORT_CUSTOMERS
    override fun getAdapter() : CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = CustomerListAdapter()

    override val hasSplitLine : Boolean get() = true
    override fun getHasSearchBar() : Boolean = true
    override protected fun onCreate(savedInstanceState: Bundle?) {
        // adapterLocal is read only after super.onCreate. The cast matches the CustomerListAdapter
        // that getAdapter returns, and it hands the type on for row clicks.
        super.onCreate(savedInstanceState)
        (adapterLocal as CustomerListAdapter).type = intent.getStringExtra("type")
    }
}
