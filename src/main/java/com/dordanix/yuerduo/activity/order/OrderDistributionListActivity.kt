/*
 * Lists delivery people for one order, taking the order id from the starting intent and passing it
 * as a request parameter. Rows come from OrderDistributionListAdapter, and the search bar filters
 * them by name.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.DistributionBean
import com.dordanix.yuerduo.constant.URLConstant

class OrderDistributionListActivity : CommonListActivity<DistributionBean>() {

    var orderId: Int = -1
    override fun initParam() {
        super.initParam()
        // -1 is used when the intent has no order id.
        orderId = intent.getIntExtra("orderId", -1)
        param.put("orderId", orderId.toString())
    }

    override fun getTitle_2(): String {
        return "配送人"

    }

    override fun getUrl(): String {
        return URLConstant.ORDER_DISTRIBUTION
    }

    override fun getAdapter(): CommonDataListAdapter<DistributionBean, out RecyclerView.ViewHolder> {

        return OrderDistributionListAdapter(this)

    }

    override fun getHasSearchBar(): Boolean {

        return true
    }


    /**
     * Keeps a row when its name contains the search text, using String.contains and so matching
     * case exactly.
     */
    override val filterFunc = { it: DistributionBean, search: String ->
        it.name.contains(search)
    }


}
