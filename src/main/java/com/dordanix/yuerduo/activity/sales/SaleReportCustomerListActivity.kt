/*
 * Customer picker for sales reports. It reuses CustomerListAdapter, searches by company name and
 * loads without paging. After the base onCreate it sets the adapter's request code to CODE_GOODS,
 * so a customer click starts the goods screen with that code. A RESULT_OK reply to that code
 * forces the list to refresh.
 */
package com.dordanix.yuerduo.activity.sales

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

class SaleReportCustomerListActivity : CustomerBaseListActivity() {
    companion object {
        /**
         * Matched in onActivityResult. Other request codes and non-OK results leave the list as it
         * is.
         */
        val CODE_GOODS = 10001
    }

    override val filterFunc : (ChannelRelationBean,String)->Boolean = {bean,s-> bean.channelCompanyName.contains(s)}
    override fun getTitle_2(): String = "选择上报客户"

    override fun getUrl(): String = URLConstant.GET_SALE_REPORT_CUSTOMERS
    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = CustomerListAdapter()
    override val hasSplitLine: Boolean get() = true
    override fun getHasSearchBar(): Boolean = true
    override fun getPaging(): Boolean = false // the search bar shows only on unpaged lists

    override protected fun onCreate(savedInstanceState: Bundle?) {
        // Must run after super.onCreate, because it reads adapterLocal and casts it to the
        // CustomerListAdapter returned by getAdapter.
        super.onCreate(savedInstanceState)
        (adapterLocal as CustomerListAdapter).code = SaleReportCustomerListActivity.CODE_GOODS
    }

    override protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first, so the base class still receives every result before the refresh
        // check.
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == SaleReportCustomerListActivity.CODE_GOODS) {
                recyclerView.forceRefresh()
            }
        }
    }
}
