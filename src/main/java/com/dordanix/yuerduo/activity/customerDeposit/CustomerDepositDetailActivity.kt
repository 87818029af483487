/*
 * Fills a CommonListActivity with customer deposit detail rows by supplying the adapter, the
 * request URL and two query parameters copied from the launching intent.
 */
package com.dordanix.yuerduo.activity.customerDeposit

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.CustomerDepositDetailBean
import com.dordanix.yuerduo.constant.URLConstant

class CustomerDepositDetailActivity : CommonListActivity<CustomerDepositDetailBean>() {
    override val hasSplitLine: Boolean
        get() = true

    /**
     * Falls back to the fixed title only when titleStr is null; an empty string is kept as the
     * title.
     */
    override fun getTitle_2(): String = titleStr ?: "明细列表"

    override fun getAdapter(): CommonDataListAdapter<CustomerDepositDetailBean, out RecyclerView.ViewHolder> {
        return CustomerDepositDetailAdapter()
    }

    override fun initParam() {
        // A missing extra gives null, which is still put into param under its key.
        val channelid = intent.getStringExtra("channelid")
        val accountId = intent.getStringExtra("accountId")
        param.put("channelid",channelid)
        param.put("accountId",accountId)
    }

    override fun getUrl(): String = URLConstant.GET_CUSTOMER_DEPOSIT_DETAIL
}
