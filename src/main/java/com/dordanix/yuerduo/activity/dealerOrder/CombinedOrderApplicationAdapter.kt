/*
 * Binds each application bean into a list row and opens that bean's detail screen on click.
 * onBindViewHolder stores the bean on the row view's tag. The click listener, installed once per
 * holder, reads the tag back, so a recycled row always opens the bean bound last. The detail
 * screen is started from the owning activity with ADD_CODE, so that activity can refresh when it
 * returns.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ApplicationGoodsOfLadingBean
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class CombinedOrderApplicationAdapter(val activity: CombinedOrderApplicationActivity) : CommonDataListAdapter<ApplicationGoodsOfLadingBean, CombinedOrderApplicationAdapter.ItemHolder>() {


    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<ApplicationGoodsOfLadingBean>, position: Int) {
        val bean = dataList[position]
        // Must be set on every bind, because the holder's click listener reads the bean from this
        // tag.
        holder.itemView.tag = bean
        holder.itemView.find<TextView>(R.id.tv_title).text = bean.applicantName
        holder.itemView.find<TextView>(R.id.tv_date).text = bean.addTimeStr
        // Only state 1 shows pending (待确认); every other value, including unexpected ones, shows
        // confirmed.
        holder.itemView.find<TextView>(R.id.tv_state).text = if (bean.state == 1) "待确认" else "已确认"
        // For example, channelNum 3 and goodsNum 10 display as "3 * 10件".
        holder.itemView.find<TextView>(R.id.tv_num).text = bean.channelNum.toString() + " * " + bean.goodsNum + "件"
        holder.itemView.find<TextView>(R.id.tv_title_small).text = bean.billCode
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_combined_order_application_list_item, parent, false)
        return ItemHolder(inflate)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Open the detail page for the bound bean; the list refreshes when it returns OK
            itemView.onClick {
                val bean = itemView.tag as ApplicationGoodsOfLadingBean
                // Launched through the activity rather than the adapter, so the result reaches the
                // activity's onActivityResult with ADD_CODE and triggers the refresh.
                activity.startActivityForResult<CombinedOrderApplicationDetailActivity>(CombinedOrderApplicationActivity.ADD_CODE, "bean" to bean)
            }
        }
    }
}
