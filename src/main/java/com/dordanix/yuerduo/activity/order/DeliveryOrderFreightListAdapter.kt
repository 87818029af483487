/*
 * Feeds a RecyclerView that lists delivery-order freight, with one summary header row followed by
 * one row per order. All of the data sits in the first DeliveryFreightBean: its totals fill the
 * header, and its showList supplies the order rows. getItemViewType gives type 0 to position 0
 * only, and onCreateItemHolder picks the header or row layout from that type. Each row stores its
 * bean in the view tag, and a tap on the row opens DeliveryOrderFreightDetailActivity with that
 * bean.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DeliveryFreightBean
import com.dordanix.yuerduo.bean.DeliveryOrderFreightBean
import com.dordanix.yuerduo.extention.getResColor

import kotlinx.android.synthetic.main.layout_item_delivery_freight_total.view.*
import kotlinx.android.synthetic.main.layout_item_delivery_order_freight.view.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class DeliveryOrderFreightListAdapter(val activity: DeliveryOrderFreightListActivity) : CommonDataListAdapter<DeliveryFreightBean, DeliveryOrderFreightListAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        // One extra slot is counted for the header, so a showList of 3 orders gives 4 items; an
        // empty dataList or a null showList gives 0 and shows nothing, not even the header.
        return if (dataList != null && dataList.size > 0 && dataList[0].showList != null) {
            dataList[0].showList.size + 1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<DeliveryFreightBean>, position: Int) {
        val context = holder.itemView.context

        // The header always reads from dataList[0], and its freight total is formatted with two
        // decimals, so 12.5 shows as "￥12.50".
        if (holder.itemViewType == 0 && position == 0) {
            dataList[position].run {
                with(holder.itemView) {
                    tv_shangpin.text = "${sumNum}"
                    tv_zongjianshu.text = String.format("￥%.2f", dataList[position].freight)
                    tv_maipin.text = "${sumAboutNum}"
                }
            }
        } else {
            // Positions are shifted by one for the header: position 1 reads showList[0].
            val itemBean = dataList[0].showList[position - 1] as DeliveryOrderFreightBean
            // The tag is what the click listener in ItemHolder reads, so the tapped row opens the
            // bean bound to it at that moment.
            holder.itemView.tag = itemBean
            holder.itemView.tv_title.text = itemBean.buyerName
            holder.itemView.tv_title_small.text = itemBean.distributionBillCode
            holder.itemView.tv_date.text = itemBean.operationTimeStr
            holder.itemView.tv_freight_money.text = String.format("￥%.2f", itemBean.freight)

            // Only the freight states 0, 1 and 2 set a label; any other value leaves the text view
            // as it is.
            when (itemBean.freightState) {
                0 -> {
                    holder.itemView.tv_freight_state.text = "未确认"
                }
                1 -> {
                    holder.itemView.tv_freight_state.text = "已确认"
                }
                2 -> {
                    holder.itemView.tv_freight_state.text = "已结算"
                }
            }

            // Codes 25, 30 and 50 are drawn in orange_deep, and 60, 70, 80 and 81 in textNormal;
            // other codes change neither the text nor the colour.
            when (itemBean.orderState) {
                25 -> {
                    holder.itemView.tv_state.text = "部分发货"
                    holder.itemView.tv_state?.setTextColor(getResColor(context, R.color.orange_deep))
                }
                30 -> {
                    holder.itemView.tv_state.text = "已发货"
                    holder.itemView.tv_state?.setTextColor(getResColor(context, R.color.orange_deep))
                }
                50 -> {
                    holder.itemView.tv_state.text = "发货中"
                    holder.itemView.tv_state?.setTextColor(getResColor(context, R.color.orange_deep))
                }
                60 -> {
                    holder.itemView.tv_state.text = "已送达"
                    holder.itemView.tv_state?.setTextColor(getResColor(context, R.color.textNormal))
                }
                70 -> {
                    holder.itemView.tv_state.text = "已签收"
                    holder.itemView.tv_state?.setTextColor(getResColor(context, R.color.textNormal))
                }
                80 -> {
                    holder.itemView.tv_state.text = "已取消"
                    holder.itemView.tv_state?.setTextColor(getResColor(context, R.color.textNormal))
                }
                81 -> {
                    holder.itemView.tv_state.text = "已拒收"
                    holder.itemView.tv_state?.setTextColor(getResColor(context, R.color.textNormal))
                }
            }

        }

    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        val inflater = LayoutInflater.from(activity)
        val view: View
        // attachToRoot is false because the RecyclerView adds the view itself; parent is passed
        // only so the layout params are resolved.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.layout_item_delivery_freight_total, parent, false)
        } else {
            view = inflater.inflate(R.layout.layout_item_delivery_order_freight, parent, false)
        }
        return ItemHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 0
        } else {
            return 1
        }
    }

    /**
     * It is an inner class so the listener can reach the adapter's activity. The listener is set
     * once when the holder is created and reads the tag only at click time. Header views never get
     * a tag, so a tap on the header does nothing, and a tap on a row starts the detail screen for
     * result with request code 10011.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                if (itemView.tag != null) {
                    activity.startActivityForResult<DeliveryOrderFreightDetailActivity>(10011, "bean" to itemView.tag as DeliveryOrderFreightBean)
                }
            }
        }
    }

}
