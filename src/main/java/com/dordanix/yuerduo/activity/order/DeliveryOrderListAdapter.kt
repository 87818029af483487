/*
 * Shows delivery orders as rows of a RecyclerView list, with CommonDataListAdapter supplying the
 * data list and calling onCreateItemHolder and onBindViewHolder. Binding fills each row's text
 * fields, derives piece counts from the order's child lines, and picks a status label, colour and
 * time caption from orderState. Each row keeps its bound bean in itemView.tag, so the click
 * listener, set once when the holder is made, opens DeliveryDetailActivity for whichever order the
 * row shows now.
 */
package com.dordanix.yuerduo.activity.order

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.extention.getResColor

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class DeliveryOrderListAdapter(val activity: DeliveryOrderListActivity) :
    CommonDataListAdapter<DeliveryOrderBean, DeliveryOrderListAdapter.ItemHolder>() {
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<DeliveryOrderBean>, position: Int) {
        val data = dataList[position]

        val context = holder.itemView.context
        // Holders are reused, so the click listener reads the bean from the tag at click time
        // rather than keeping the bean from its first bind.
        holder.itemView.tag = data
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = data.buyerName
        holder.itemView.findViewById<TextView>(R.id.tv_title_small).text = data.distributionBillCode
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = data.distributionTimeStr
        holder.itemView.findViewById<TextView>(R.id.tv_storage).text = data.mathStorageName
        holder.itemView.findViewById<TextView>(R.id.tv_freight).text = "运费：" + data.freight

        // Child lines with goodsType "1" add to bigNum and all others to smallNum, each adding
        // base plus packing units. For example, children ("1", 2, 1) and ("2", 3, 0) give 3 and 3,
        // shown as "件数：3+ 3". A null child list makes both null, and the template prints them as
        // "null".
        val bigNum = data.distributionInvoiceChilds?.sumBy { if ("1"==it.goodsType) it.baseUnitGoodsNum + it.packingUnitGoodsNum else 0 }
        val smallNum = data.distributionInvoiceChilds?.sumBy { if ("1"!=it.goodsType) it.baseUnitGoodsNum + it.packingUnitGoodsNum else 0 }
        holder.itemView.findViewById<TextView>(R.id.tv_sumNum).text = "件数：" + "${bigNum}+ ${smallNum}"

        // State codes not listed here leave tv_state and its colour as the
        // last item bound to this reused row left them.
        holder.itemView.findViewById<TextView?>(R.id.tv_send_order_time)?.text = holder.defaultTimeCaption
        // orderState is matched as a string, so a code such as 30 stored as a number would match
        // no branch.
        when (data.orderState) {
            "25" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "部分发货"
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            "30" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "已发货"
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.orange_deep))

                holder.itemView.findViewById<TextView?>(R.id.tv_send_order_time)?.text = "发货时间:"
                // This overwrites the distribution time set above with the out-of-storage time, to
                // match the shipping caption.
                holder.itemView.findViewById<TextView>(R.id.tv_date).text = data.outStorageTimeStr
            }
            "50" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "发货中"
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            "60" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "已送达"
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.textNormal))

                holder.itemView.findViewById<TextView?>(R.id.tv_send_order_time)?.text = "送达时间:"
                // This overwrites the distribution time with the operation time, to match the
                // delivery caption.
                holder.itemView.findViewById<TextView>(R.id.tv_date).text = data.operationTimeStr
            }
            "70" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "已签收"
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.textNormal))
            }
            "80" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "已取消"
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.textNormal))
            }
            "81" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "已拒收"
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.textNormal))
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_delivery_order_list_item, parent, false)
        return ItemHolder(inflate)
    }

    inner class ItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is read once at construction, before any bind changes it, and is null if the layout
         * has no tv_send_order_time.
         */
        val defaultTimeCaption: CharSequence? = itemView.findViewById<TextView?>(R.id.tv_send_order_time)?.text
        init {
            // The cast expects onBindViewHolder to have already stored a DeliveryOrderBean in the
            // tag.
            itemView.onClick {
                activity.startActivityForResult<DeliveryDetailActivity>(
                    DeliveryOrderListActivity.TYPE_ADD,
                    "OrderBean" to (itemView.tag as DeliveryOrderBean)
                )
            }
        }
    }
}
