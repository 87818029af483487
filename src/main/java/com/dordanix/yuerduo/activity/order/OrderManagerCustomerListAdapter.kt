/*
 * Shows each ChannelRelationBean as a row with its store name, visit-finished mark, address and
 * distance, and turns a tap into the chosen customer. Each holder keeps the bean it last bound, so
 * the click handler set once in init acts on whatever row it currently shows.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.constants.customer.CustomerChooseActivity
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean

import org.jetbrains.anko.onClick

class OrderManagerCustomerListAdapter(
    val activity: Activity
) : CommonDataListAdapter<ChannelRelationBean, OrderManagerCustomerListAdapter.CustomerChooseListItemHolder>() {

    override fun getItemCount(): Int = dataList.size

    /**
     * The passed list is not used; bindData reads the adapter's own dataList at the position.
     */
    override fun onBindViewHolder(holder: CustomerChooseListItemHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): CustomerChooseListItemHolder {
        // A null parent throws here.
        val inflater = LayoutInflater.from(parent!!.context)
        val inflate = inflater.inflate(R.layout.order_manager_customer_list_item, parent, false)
        return CustomerChooseListItemHolder(inflate)
    }


    inner class CustomerChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until the first bind, so a tap before that does nothing.
         */
        var bean: ChannelRelationBean? = null

        init {
            itemView.onClick {
                bean?.let {
                    // Inside CustomerChooseActivity the bean goes to onOk and the
                    // result-and-finish path is skipped; otherwise it returns as the "customer"
                    // extra with RESULT_OK.
                    if (activity is CustomerChooseActivity) return@onClick activity.onOk(it)
                    val intent = Intent()
                    intent.putExtra("customer", it)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }

            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.run {
                itemView.findViewById<TextView>(R.id.tv_title).text = this.storeName
                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = if (this.visitFinish) View.VISIBLE else View.GONE
                val tv_address = itemView.findViewById<TextView>(R.id.tv_address)
                // Only when both parts are null or empty is the fallback shown; otherwise the
                // parts are joined with null read as empty, so area "A" with no detail shows "A".
                if (areaInfo.isNullOrEmpty() && addressDetail.isNullOrEmpty()) {
                    tv_address.text = "无位置信息"
                } else {
                    tv_address.text = "${areaInfo ?: ""}${addressDetail ?: ""}"
                }
                // Negative distances and Double.MAX_VALUE both mean no coordinates.
                if (bean!!.distance < 0 || bean!!.distance == Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    // Values above 1 show as kilometres, e.g. 2.5 gives "2.5千米"; 1 or less becomes
                    // metres truncated by toInt, e.g. 0.3456 gives "345米" and 1 gives "1000米".
                    if (bean!!.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${bean!!.distance}千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${(bean!!.distance * 1000).toInt()}米"
                    }
                }


            }
        }
    }
}
