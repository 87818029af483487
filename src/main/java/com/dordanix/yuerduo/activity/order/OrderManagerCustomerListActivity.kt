/*
 * Configures the shared customer-list screen for choosing a customer when managing orders,
 * supplying the row adapter, the endpoint for the list, the title, a split line between rows and a
 * search bar.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

class OrderManagerCustomerListActivity : CustomerBaseListActivity() {
    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> {
       return OrderManagerCustomerListAdapter(this)
    }

    override fun getUrl(): String = URLConstant.ORDER_MANAGER_CHANNEL_LIST
    override fun getTitle_2(): String = "选择客户"
    override val hasSplitLine: Boolean = true
    override fun getHasSearchBar(): Boolean = true
    /**
     * Keeps a bean when its store name contains the typed key; the match is case-sensitive, and an
     * empty key keeps every bean.
     */
    override val filterFunc: (ChannelRelationBean, String) -> Boolean = {bean,key->
        bean.storeName.contains(key)
    }

    companion object {
        val REQUEST_CODE = 1001
    }

}
