/*
 * Lets the user pick a channel customer from a searchable list loaded from the channel list URL,
 * and returns the choice to the caller. The base list activity drives loading and filtering
 * through the overridden hooks, while rows come from TransferCustomerChooseListAdapter, which
 * calls onOk when a row is tapped.
 */
package com.dordanix.yuerduo.activity.transferOrder

import android.app.Activity
import android.content.Intent

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

class TransferCustomerChooseActivity : CustomerBaseListActivity() {


    /**
     * Returns the picked customer in the result intent under customer with RESULT_OK and closes
     * this screen.
     */
    fun onOk(customer: ChannelRelationBean) {
        val intentAdd = Intent()
        intentAdd.putExtra("customer", customer)
        setResult(Activity.RESULT_OK, intentAdd)
        finish()
    }

    override fun getTitle_2() = "选择客户"

    override val hasSplitLine get() = true

    override fun getHasSearchBar() = true

    /**
     * Case-sensitive substring match on the shown name; an empty filter matches every customer.
     */
    override val filterFunc: (ChannelRelationBean, String) -> Boolean = { customerBean: ChannelRelationBean, filterString: String -> customerBean.channelCompanyName?.contains(filterString) == true }

    override fun getUrl(): String = URLConstant.SHIPPING_ORDER_LIST_CHANNEL

    companion object {
        val REQUEST_CODE_OUT = 1001
        val REQUEST_CODE_IN = 1002
    }

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, *> {
        return TransferCustomerChooseListAdapter(this)
    }

    /**
     * When a screen opened with either request code finishes with RESULT_OK, this screen also
     * finishes with RESULT_OK but without data, so the whole chain of screens closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == REQUEST_CODE_OUT || requestCode == REQUEST_CODE_IN) && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
