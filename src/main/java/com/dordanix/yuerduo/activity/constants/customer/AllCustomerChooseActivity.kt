/*
 * Supplies the shared customer list screen with every channel customer from QUERY_CHANNEL_ALL,
 * searchable by company name, and handles the customer picked in AllCustomerChooseListAdapter. If
 * the intent's "type" extra is "add", a pick opens an order-add screen, and this chooser closes
 * with RESULT_OK only once that screen itself returns RESULT_OK. Otherwise the picked customer
 * goes straight back to the caller.
 */
package com.dordanix.yuerduo.activity.constants.customer

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.intentionalOrder.MyIntentionalOrderAddActivity
import com.dordanix.yuerduo.activity.order.MyOrderAddActivity
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.startActivityForResult
import java.io.Serializable

//选择全部客户
class AllCustomerChooseActivity : CustomerBaseListActivity() {

    companion object {
        /**
         * Used for both order-add launches, so onActivityResult can recognise their return.
         */
        val REQUEST_CODE = 1001
    }

    //标题
    override fun getTitle_2() = "选择客户"
    //筛选条件
    override val filterFunc: (t: ChannelRelationBean, key: String) -> Boolean = { bean: ChannelRelationBean, key -> bean.channelCompanyName.contains(key) }

    //是否有分割线
    override val hasSplitLine = true

    //是否有搜索功能
    override fun getHasSearchBar() = true


    //显示拜访的组件列表数据时的adapter
    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = AllCustomerChooseListAdapter(this)

    //网络请求的地址
    override fun getUrl(): String = URLConstant.QUERY_CHANNEL_ALL

    /**
     * Called from the adapter when a row is clicked.
     */
    fun onOk(customer: ChannelRelationBean) {
        // Reading through extras and toString means a missing bundle or extra gives null, which
        // takes the return-to-caller branch.
        val t = intent.extras?.get("type")?.toString()
        if ("add" == t) {
            // "intentOrder" opens the intentional-order add screen; any other or missing "from"
            // opens the normal order add screen. Both get the customer under "user".
            if ("intentOrder" == intent.getStringExtra("from")) {
                startActivityForResult<MyIntentionalOrderAddActivity>(REQUEST_CODE, "user" to customer)
            } else {
                startActivityForResult<MyOrderAddActivity>(REQUEST_CODE, "user" to customer)
            }

        } else {
            val intentAdd = Intent()
            // The caller reads the customer back under "customer".
            intentAdd.putExtra("customer", customer as Serializable)
            setResult(Activity.RESULT_OK, intentAdd)
            finish()

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from an add screen also closes this chooser, with no data
        // attached; a cancel leaves the list open for another pick.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
