package com.dordanix.yuerduo.activity.order.customer

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.*

/**
 * Customer picker of the exchange/return order screen: all customers (QUERY_CHANNEL_ALL), searchable by name or
 * phone; a tap returns the row as the "customer" extra.
 */
class DeliveryCustomerChooseActivity : CommonListActivity<ChannelRelationBean>() {
    companion object {
        const val REQUEST_CODE = 1005
    }

    override fun getTitle_2() = "选择客户"
    override fun getUrl() = URLConstant.QUERY_CHANNEL_ALL
    override fun getHasSearchBar() = true
    override val hasSplitLine = true
    override fun getPageSize() = -1
    override val filterFunc: (ChannelRelationBean, String) -> Boolean = { bean, key ->
        (bean.channelCompanyName ?: "").contains(key) || (bean.contactsPhone ?: "").contains(key)
    }

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, *> = Adapter()

    fun onOk(customer: ChannelRelationBean) {
        setResult(Activity.RESULT_OK, Intent().putExtra("customer", customer))
        finish()
    }

    inner class Adapter : CommonDataListAdapter<ChannelRelationBean, Adapter.Holder>() {
        override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int) = Holder(LinearLayout(parent!!.context).apply {
            orientation = LinearLayout.VERTICAL
            padding = dip(12)
            addView(TextView(context).apply { id = android.R.id.text1; textSize = 16f })
            addView(TextView(context).apply { id = android.R.id.text2 })
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        })

        override fun onBindViewHolder(holder: Holder, dataList: MutableList<ChannelRelationBean>, position: Int) {
            val bean = dataList[position]
            holder.itemView.tag = bean
            holder.itemView.find<TextView>(android.R.id.text1).text = bean.channelCompanyName
            holder.itemView.find<TextView>(android.R.id.text2).text = bean.contactsPhone
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            init {
                view.setOnClickListener { onOk(it.tag as ChannelRelationBean) }
            }
        }
    }
}
