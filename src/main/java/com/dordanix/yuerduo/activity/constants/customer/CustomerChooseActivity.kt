package com.dordanix.yuerduo.activity.constants.customer

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.order.MyOrderAddActivity
import com.dordanix.yuerduo.activity.order.OrderManagerCustomerListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * Picks one of the caller's customers, nearest first. Returns it as "customer"; with "type"="add" it instead opens
 * the order entry for it (the intentional-order entry when "from"="intentOrder") and closes OK when that saves.
 */
class CustomerChooseActivity : CustomerBaseListActivity() {
    override fun getTitle_2() = "选择客户"
    override fun getUrl(): String = URLConstant.ORDER_MANAGER_CHANNEL_LIST
    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = OrderManagerCustomerListAdapter(this)
    override val hasSplitLine = true
    override fun getHasSearchBar() = true
    override val filterFunc: (ChannelRelationBean, String) -> Boolean = { bean, key -> bean.storeName?.contains(key) == true }

    fun onOk(customer: ChannelRelationBean) {
        if ("add" == intent.extras?.get("type")?.toString()) {
            val next = Intent(this, MyOrderAddActivity::class.java)
            if ("intentOrder" == intent.getStringExtra("from")) {
                next.setClassName(this, "com.dordanix.yuerduo.activity.intentionalOrder.MyIntentionalOrderAddActivity")
            }
            startActivityForResult(next.putExtra("user", customer), REQUEST_CODE)
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("customer", customer))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        const val REQUEST_CODE = 1001
    }
}
