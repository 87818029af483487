/*
 * Binds each customer deposit bean to a list row showing channel name, address, amount and
 * distance, and opens the detail screen when a row is tapped. Binding stores the bean in the row's
 * tag. The holder's click listener is set once at creation and reads that tag, so a recycled row
 * opens the customer it currently shows.
 */
package com.dordanix.yuerduo.activity.customerDeposit

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CustomerDepositBean
import com.dordanix.yuerduo.extention.getResColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class CustomerDepositListAdapter(val activity: CustomerDepositListActivity)
    : CommonDataListAdapter<CustomerDepositBean, RecyclerView.ViewHolder>() {
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_list_item_customer_deposit, parent, false)
        return CustomerDepositListAdapterHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, dataList: MutableList<CustomerDepositBean>, position: Int) {
        val item = dataList[position]

        with((holder as CustomerDepositListAdapterHolder).itemView) {
            this.tag = item
            this.findViewById<TextView>(R.id.tv_title).text = item.channelname
            this.findViewById<TextView>(R.id.tv_title_small).text = item.address
            // Amount shows with two decimals, e.g. 1234.5 becomes ￥1234.50. Positive amounts are
            // orange; zero or negative ones are blue-green.
            this.findViewById<TextView>(R.id.tv_count).text = "￥" + "%.2f".format(item.amount)
            this.findViewById<TextView>(R.id.tv_count)?.setTextColor(if (item.amount > 0)
                holder.itemView.context.getResColor(R.color.orange_deep)
            else
                holder.itemView.context.getResColor(R.color.blue_green))

            // Double.MAX_VALUE is the activity's marker for a customer with no usable coordinates
            // or no location fix.
            if (item.distance < 0 || item.distance == Double.MAX_VALUE.toDouble()) {
                this.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
            } else {
                this.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                // Distance is treated as kilometres: above 1 it prints as is, otherwise it becomes
                // whole metres, e.g. 0.35 gives 350米.
                if (item.distance > 1) {
                    this.findViewById<TextView>(R.id.tv_distance).text = "${item.distance}千米"
                } else {
                    this.findViewById<TextView>(R.id.tv_distance).text = "${(item.distance * 1000).toInt()}米"
                }
            }
        }

    }

    inner class CustomerDepositListAdapterHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
        init {
            itemView.onClick {
                // Passes title, channelid and accountId to the detail activity as string extras.
                activity.startActivity<CustomerDepositDetailActivity>(
                        "title" to (itemView.tag as CustomerDepositBean).channelname,
                        "channelid" to (itemView.tag as CustomerDepositBean).channelid.toString(),
                        "accountId" to (itemView.tag as CustomerDepositBean).accountId.toString()
                )
            }
        }
    }
}
