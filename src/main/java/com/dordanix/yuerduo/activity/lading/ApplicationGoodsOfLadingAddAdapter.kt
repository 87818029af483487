/*
 * Shows delivery orders as checkable rows and keeps the owning activity's selectedList in step
 * with taps on them. Each bind fills a row from its DeliveryOrderBean, stores the bean in the
 * row's tag and checks the box if selectedList holds that bean. A tap reads the bean back from the
 * tag, adds or removes it in selectedList, calls onOrderChange, then redraws every row. Selection
 * lives only in the activity's list, never in the rows.
 */
package com.dordanix.yuerduo.activity.lading

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.widget.CheckBoxView

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.layout_item_delivery_order_manager_checkable.view.*
import org.jetbrains.anko.onClick

class ApplicationGoodsOfLadingAddAdapter(val activity: ApplicationGoodsOfLadingMultiAddActivity) : CommonDataListAdapter<DeliveryOrderBean, ApplicationGoodsOfLadingAddAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<DeliveryOrderBean>, position: Int) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val bean = dataList[position]
        with(holder.itemView) {
            // The click handler in ItemViewHolder gets the bound bean from this tag, so the tag
            // must be set on every bind.
            tag = bean
            tv_title.text = bean.buyerName
            // Any stateType other than 1 clears the label, so a recycled row keeps no old text.
            tv_state.text = if (bean.stateType == 1) "待配送" else ""

            // piece counts: goods of type "1" first, all other goods second
            val gg = bean?.distributionInvoiceChilds?.sumBy { if (it.goodsType == "1") (it.packingUnitGoodsNum + it.baseUnitGoodsNum) else 0 }
            val hg = bean?.distributionInvoiceChilds?.sumBy { if (it.goodsType != "1") (it.packingUnitGoodsNum + it.baseUnitGoodsNum) else 0 }
            // Child totals of 3 for type "1" and 2 for the rest show as "件数：3+ 2".
            tv_title_small.text = "件数：" + gg + "+ " + hg
            tv_date.text = bean.addTimeStr
            tv_order_manager_billcode.visibility = View.GONE
            print("" + activity.selectedList.size)
            // indexOf compares with equals, so a bean equal to a selected one also shows as
            // checked.
            checkbox.isChecked = (activity.selectedList.indexOf(bean) != -1)
            // With the checkbox not clickable, the row's own handler is the one that changes the
            // selection.
            checkbox.isClickable = false
            tv_fangweima.text=bean.order.antiCounterfeitingCode;
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).
                inflate(R.layout.layout_item_delivery_order_manager_checkable, parent, false))
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as DeliveryOrderBean
                val index = activity.selectedList.indexOf(bean)
                if (index == -1) {
                    activity.selectedList.add(bean)
                } else {
                    // Removing by index drops only the first equal entry, so a second tap on the
                    // row undoes the first.
                    activity.selectedList.removeAt(index)
                }
                activity.onOrderChange()
                // Every row is redrawn so that each checkbox matches selectedList again.
                notifyDataSetChanged()
            }
        }
    }
}
